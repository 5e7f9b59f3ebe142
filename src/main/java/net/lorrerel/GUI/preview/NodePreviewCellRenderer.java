/*
 * Renders one node cell of a preview as a large preview icon above a name label that shows the
 * node's name, name color and small node icon. The preview icon comes from an icon cache at the
 * current preview size. The name, color and node icon are read from the preview's table model,
 * using a private column model built from three attribute columns to map each attribute to a model
 * column. The superclass call in getPreviewCellRendererComponent comes first, and unselected cells
 * then get their name color from the model.
 */
package net.lorrerel.GUI.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.OverlayLayout;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.cache.AbstractViewIconCache;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.icons.ComparableIcon;

public class NodePreviewCellRenderer extends DefaultPreviewCellRenderer
{
  /**
   * Stacked over nameLabel by the OverlayLayout set in the constructor; it is not opaque, so
   * nameLabel still shows through it.
   */
  protected JLabel overlayIconLabel;

  /**
   * Can return the shared LOADING_ICON or ERROR_ICON placeholders, which getPreviewIcon tells
   * apart by identity.
   */
  private final AbstractViewIconCache imageCache;

  /**
   * Maps attribute identifiers to model column indices for getValueAt; built once from
   * attributeModel for the thumbnail view.
   */
  private final javax.swing.table.TableColumnModel columnModel;
  private final AttributeInfoModel attributeModel;

  private final String loadingText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title");
  private final String errorText = GuiLocalization.getInstance().getString("net.lorrerel.previewsystem.pwinlayouters.errorLabel.Label");
  /**
   * The setter stores the caller's Dimension without copying it, so later changes to that object
   * change the size used.
   */
  private java.awt.Dimension previewIconSize = new Dimension(128, 128);

  public NodePreviewCellRenderer(AbstractViewIconCache imageCache)
  {
     if (imageCache == null) throw new NullPointerException("imageCache");
     this.imageCache = imageCache;

     // attributeModel must exist before the column model can be created from it.
     attributeModel = createAttributeInfoModel();
     columnModel = attributeModel.createColumnModel(ViewType.THUMBNAIL_VIEW);

     // transparent label placed on top of the name label
     overlayIconLabel = new JLabel();
     overlayIconLabel.setOpaque(false);

    //Allow us to place the new overlay label on top of the nameLabel
    nameLabel.setLayout(new OverlayLayout(nameLabel));
    nameLabel.add(overlayIconLabel);
  }

  public AttributeInfoModel getAttributeModel()
  {
     return attributeModel;
  }

  private AttributeInfoModel createAttributeInfoModel()
  {
    AttributeInfo<ComparableIcon> iconColumn =  AttributeInfoFactory.createDefaultNodeIconColumn();
    iconColumn.getCardInfo().setCardRendererVisible(true);

    return new AttributeInfoModel(Arrays.asList(new AttributeInfo<?>[] {
      AttributeInfoFactory.createDisplayNameInfo(),
      AttributeInfoFactory.createNodeNameColorInfo(RendererUtilities.getDefaultNodeNameColorStrategy()),
      iconColumn
    }));
  }

  /**
   * Resolves a cell value in three steps: attribute identifier to column index, column index to
   * model index, then model row and column to value. An unknown identifier makes getColumnIndex
   * throw IllegalArgumentException, which is rethrown as an AssertionError naming the identifier.
   */
  private Object getValueAt(TableModel model, int row, AttributeInfo<?> info)
  {
    if(info==null) throw new NullPointerException("info");
    try
    {
      //id -> column index
      int columnIndex = columnModel.getColumnIndex(info.getIdentifier());

      //column index -> model index
      int modelColumnIndex = columnModel.getColumn(columnIndex).getModelIndex();

      //table model index -> values (Object)
      return model.getValueAt(row, modelColumnIndex);
    }
    catch(IllegalArgumentException iae)
    {
      throw new AssertionError("ID not found: " + info.getIdentifier());
    }
  }

  @Override
  public Component getPreviewCellRendererComponent(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus)
  {
    super.getPreviewCellRendererComponent(preview, value, index, isSelected, hasFocus);

    // Must match the identifier of the column created by createNodeNameColorInfo; a null lookup
    // result makes getValueAt throw NullPointerException.
    AttributeInfo<?> attrInfo = attributeModel.getAttributeInfo("NODE_NAME_COLOR_COLUMN");

    // Selected cells keep the foreground the superclass set, so only unselected names get the
    // model's color.
    if (isSelected == false)
    {
      nameLabel.setForeground((Color) getValueAt(preview.getModel(), index, attrInfo));
    }

    return this;
  }

  @Override
  protected String getName(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus)
  {
    AttributeInfo<?> attrInfo = attributeModel.getAttributeInfo(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME);

    Object name = getValueAt(preview.getModel(), index, attrInfo);

    // A null name becomes a single space rather than an empty string, so the label still has text
    // to lay out.
    return name == null ? " " : name.toString();
  }

  @Override
  protected Icon getNameLabelIcon(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus)
  {
    AttributeInfo<?> attrInfo = attributeModel.getAttributeInfo("- Icon -");

    return (Icon) getValueAt(preview.getModel(), index, attrInfo);
  }

  @Override
  protected Icon getPreviewIcon(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus)
  {
    Icon icon = null;
    java.awt.Dimension size = getPreviewIconSize();
    icon = imageCache.getIcon(value, size.width, size.height);
    // The component is reused for every cell, so text left from an earlier loading or failed cell
    // is cleared first.
    imageLabel.setText("");

    //show a text while the icon is loading or could not be created
    if(icon == AbstractViewIconCache.LOADING_ICON)
    {
      imageLabel.setText(loadingText);
    }
    else if(icon == AbstractViewIconCache.ERROR_ICON)
    {
      imageLabel.setText(errorText);
    }

    //image and name label get the same width
    imageLabel.setPreferredSize(size);
    size = new Dimension(size.width, nameLabel.getPreferredSize().height);
    nameLabel.setPreferredSize(size);
    return icon;
  }

  public void setPreviewIconSize(java.awt.Dimension previewIconSize)
  {
    if(previewIconSize==null) throw new NullPointerException("previewIconSize");
    this.previewIconSize = previewIconSize;
  }

  public java.awt.Dimension getPreviewIconSize()
  {
    return previewIconSize;
  }
}
