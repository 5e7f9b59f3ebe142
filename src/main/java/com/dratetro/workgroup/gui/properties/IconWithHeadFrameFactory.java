/*
 * Builds two column descriptions: a hidden column whose node attribute yields a metadata map and a
 * rendered head-frame image, and a visible icon column whose renderer draws that image, scaled,
 * behind the row's icon. The icon column is wired to the same head-frame attribute instance, and
 * the renderer finds the hidden column by looking that instance up in the model's attribute list.
 * On the first render of the icon column, the renderer registers a width listener so that widening
 * the column makes rows taller. Per-cell results (icon, headFrame, scale, alpha, cellRectangle)
 * are stored in renderer fields that the shared scaledIcon reads while painting.
 */
package com.dratetro.workgroup.gui.properties;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.TooltipIconGroupableTableCellRenderer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.icons.ComparableIcon;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.attributes.HeadFrameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.common.Pair;

/**
 * Creates a pair of AttributeInfo objects that enable building an Icon column with a head frame injected into the 'empty' space.
 */
public class IconWithHeadFrameFactory
{
    /**
     * Every render call overwrites the fields below, so scaledIcon paints whatever the most recent
     * call for that cell left behind; painting has to follow the renderer call for the same cell.
     */
    private static class IconHeadFrameRenderer extends TooltipIconGroupableTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Horizontal offset of the head frame inside the cell; it is also subtracted from the
         * width available to the frame.
         */
        private static final int LIX_INDENT = 8;
        private static final String ICONCOLUMNPROPERTY = "IconColumn";
        /**
         * Column widths up to this value keep the default row height; only width beyond it is
         * turned into extra height.
         */
        private static final int RESIZEHOLDOFF = 32;
        private static final int MINHEADFRAMEWIDTH = 48;
        /**
         * Subtracted from both the cell width and the cell height before the frame is fitted.
         */
        private static final int BORDERWIDTH = 4;
        
        /**
         * Matched with indexOf against the model's attribute list, so it must be the same instance
         * that was added as the hidden column.
         */
        private final NodeAttribute<Pair<Map<String, Object>, RenderedImage>> headFrameAttribute;
        private int defaultRowHeight;
        private Icon icon;
        private RenderedImage headFrame;
        private float alpha = 1.0f;
        private Rectangle cellRectangle;
        private double scale;

        IconHeadFrameRenderer(final NodeAttribute<Pair<Map<String, Object>, RenderedImage>> headFrameAttribute)
        {
            super();
            this.headFrameAttribute = headFrameAttribute;
            // UIManager.getInt returns 0 when the look and feel defines no "Table.rowHeight",
            // hence the 18 pixel fallback.
            this.defaultRowHeight = UIManager.getInt("Table.rowHeight");
            if (defaultRowHeight == 0)
            {
                defaultRowHeight = 18;
            }
        }

        /**
         * Called once per TableColumn instance, from the renderer; it sets the first row height
         * and then keeps height in step with width.
         */
        private void init(final JTable table, final TableColumn column)
        {
            column.addPropertyChangeListener(new PropertyChangeListener()
            {
                // The viewport is captured when the listener is created, so a table placed in a
                // viewport later always takes the non-viewport branch.
                JViewport viewPort = table.getParent() instanceof JViewport
                                   ? (JViewport) table.getParent()
                                   : null;

                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (evt.getPropertyName().equals("width"))
                    {
                        // With exactly one row selected, the view is shifted so that this row
                        // stays on screen after every row's height changes.
                        if (table.getSelectedRowCount() == 1)
                        {
                            // scroll
                            if (viewPort != null)
                            {
                                final int oldRowHeight = table.getRowHeight();
                                final int newRowHeight = calcRowHeight(column.getWidth());
                                table.setRowHeight(newRowHeight);
                                final int row = table.getSelectedRow();
                                final Rectangle cellRect = table.getCellRect(row, 0, true);
                                final Point vp = viewPort.getViewPosition();
                                // Each row above the selected one grows by the height delta, so
                                // the view moves by row times delta; for example, row 10 going
                                // from 18 to 40 pixels shifts the view by 220.
                                final int offset = row * (newRowHeight - oldRowHeight);
                                vp.y += offset;
                                table.scrollRectToVisible(cellRect);
                                // A negative view position is not applied; only the
                                // scrollRectToVisible calls take effect then.
                                if (vp.y >= 0)
                                {
                                    viewPort.setViewPosition(vp);
                                }
                                // Runs again after setViewPosition so that the cell is brought
                                // into view relative to the moved position.
                                table.scrollRectToVisible(cellRect);
                            }
                            else
                            {
                                table.setRowHeight(calcRowHeight(column.getWidth()));
                                final int row = table.getSelectedRow();
                                final Rectangle cellRect = table.getCellRect(row, 0, true);
                                table.scrollRectToVisible(cellRect);
                            }
                        }
                        else
                        {
                            table.setRowHeight(calcRowHeight(column.getWidth()));
                        }
                    }
                }
            });
            table.setRowHeight(calcRowHeight(column.getWidth()));
            // Caps the row height: with the default height of 18, width 182 gives (150 / 1.333) +
            // 18 = 130, just under the 132 limit.
            column.setMaxWidth(182);
        }

        private int calcRowHeight(final int width)
        {
            int height = defaultRowHeight;
            if (width > RESIZEHOLDOFF)
            {
                // Three pixels of height are added per four pixels of width beyond the holdoff;
                // for example, width 100 gives 68 / 1.333 + 18 = 69.
                height = Math.min(132, (int) ((width - RESIZEHOLDOFF) / ASPECTRATIO + defaultRowHeight));
            }
            return height;
        }

        @Override
        protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable, GroupableTableModelRow rowObject,
                Object value, boolean isSelected, boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf,
                GroupableTableModelGroup columnGroup)
        {
            TableColumn iconColumn = groupableTable.getColumnModel().getColumn(column);
            icon = value instanceof Icon ? (Icon) value : null;

            // The client property records which column was already initialised, so the listener is
            // added once; a new TableColumn instance triggers init again.
            if (groupableTable.getClientProperty(ICONCOLUMNPROPERTY) != iconColumn)
            {
                init(groupableTable, iconColumn);
                groupableTable.putClientProperty(ICONCOLUMNPROPERTY, iconColumn);
            }
            // get the label with tooltip set for icon, but null-icon and text
            final JLabel c = (JLabel) super.getGroupableTableCellRendererComponent(
                    groupableTable, rowObject, null, isSelected, hasFocus, row, column, isExpanded,
                    isLeaf, columnGroup);

            // deal with tooltips and group text
            if (icon instanceof ComparableIcon)
            {
                final String description = ((ComparableIcon) icon).getDescription();
                c.setToolTipText(description);
                // Non-leaf rows that belong to a column group show the group text next to the
                // icon.
                if (!isLeaf && columnGroup != null)
                {
                    final String groupDescription = super.getGroupText(description, columnGroup);
                    c.setText(groupDescription);
                }
            }

            c.setVerticalAlignment(SwingConstants.TOP);
            c.setBorder(null);

            // set and analyze size
            cellRectangle = groupableTable.getCellRect(row, column, false);
            // Example: a 120 pixel wide cell leaves 120 - 4 - 8 = 108 pixels for the frame.
            int maxWidth = cellRectangle.width - BORDERWIDTH - LIX_INDENT; // two pixels border, left and right
            // The head frame is drawn only for leaf rows with more than 48 pixels of room; every
            // other row falls through to the plain icon.
            if (maxWidth > MINHEADFRAMEWIDTH && isLeaf)
            {
                // Assumes the table model is a TreeTableModelAdapter wrapping a
                // GroupableTableModel over a NodeAttributeTableModel; any other model raises
                // ClassCastException.
                GroupableTableModel groupableTableModel =
                        (GroupableTableModel) ((TreeTableModelAdapter) groupableTable.getModel()).getModel();
                final NodeAttributeTableModel nodeAttributeTableModel =
                        (NodeAttributeTableModel) groupableTableModel.getModel();
                final int headFrameColumn = nodeAttributeTableModel.getNodeAttributes().indexOf(headFrameAttribute);
                // An index of -1 means the hidden column is not in this model, so only the icon is
                // drawn.
                if (headFrameColumn >= 0)
                {
                    final Pair<Map, RenderedImage> pair = (Pair<Map, RenderedImage>) rowObject.getValueAt(headFrameColumn);
                    if (pair != null)
                    {
                        final Map map = pair.getFirst();
                        headFrame = pair.getSecond();
                        if (map != null && headFrame != null)
                        {

                            if (columnGroup != null && isLeaf)
                            {
                                // Leaf rows inside a group lose the width of the expand icon.
                                maxWidth -= DefaultGroupableTableCellRenderer.expandedIcon.getIconWidth();
                            }
                            final int maxHeight = cellRectangle.height - BORDERWIDTH;
                            // The frame is only ever scaled down; for a 170x128 frame in 108x66 of
                            // room, scale = min(0.635, 0.516) = 0.516.
                            if (maxWidth >= headFrame.getWidth() && maxHeight >= headFrame.getHeight())
                            {
                                scale = 1d;
                            }
                            else
                            {
                                scale = Math.min(((double) maxWidth) / (double) headFrame.getWidth(),
                                        ((double) maxHeight) / (double) headFrame.getHeight());
                            }

                            // Compared by reference; a map value that is equal but a different
                            // object counts as a normal preview.
                            if (map.get("PreviewType") == GetProxyImageInfoCommand.IMAGE_TYPE_ICON)
                            {
                                alpha = ICON_ALPHA;
                            }
                            else
                            {
                                alpha = 1f;
                            }
                            
                            // The returned icon covers the whole cell and paints from the fields
                            // just set.
                            c.setIcon(scaledIcon);

                            return c;
                        }
                    }
                }
            }

            // nothing changed, just the icon
            if (isLeaf || columnGroup != null)
            {
                c.setIcon(icon);
            }
            return c;
        }

        /**
         * A single instance per renderer that reports the current cell size and paints from the
         * shared fields.
         */
        private final Icon scaledIcon = new ImageIcon()
        {
            private static final long serialVersionUID = 1L;

            @Override 
            public int getIconHeight()
            {
                return cellRectangle.height;
            }

            @Override 
            public int getIconWidth()
            {
                return cellRectangle.width;
            }

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                final Graphics2D g2d = (Graphics2D) g;

                // Centres the scaled frame vertically; for a 69 pixel cell and 128 * 0.516 = 66,
                // the offset is (69 - 66) / 2 = 1.
                final int yOff = (int)(cellRectangle.height - headFrame.getHeight() * scale) / 2;

                final AffineTransform t = AffineTransform.getTranslateInstance(x + LIX_INDENT, y + yOff);
                // The translation is applied first, so scaling does not move the frame's top-left
                // corner.
                if (scale != 1.0)
                {
                    t.scale(scale, scale);
                }

                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g2d.drawRenderedImage(headFrame, t);
                // The icon is drawn with SRC_ATOP at full alpha, and this composite stays on the
                // Graphics after painting.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP));

                if (icon != null)
                {
                    // The icon sits at the cell origin without the indent, so it overlaps the
                    // frame's left edge.
                    icon.paintIcon(null, g2d, x, y);
                }
            }
        };
    }

    /**
     * Height of the 170 by MAXSIZE area requested for the head-frame attribute.
     */
    private static final int MAXSIZE = 128;
    private static final float ASPECTRATIO = 1.3333333333333f;
    /**
     * Opacity used for frames whose metadata marks them as icon-type previews.
     */
    private static final float ICON_ALPHA = 0.28f;

    /**
     * Adds the AttributeInfo used for the head frames and the one used for the Icon to the list and returns the latter.
     */
    public static AttributeInfo<ComparableIcon> createIconWithHeadFrameAttributeInfos(final List<AttributeInfo<?>> columnAttributeInfos)
    {

        final AttributeInfo<Pair<Map<String, Object>, RenderedImage>> headFrameColumnInfo
              = createHeadFrameColumn();
        // The hidden column is added before the icon column, and both share one head-frame
        // attribute instance.
        columnAttributeInfos.add(headFrameColumnInfo);

        final AttributeInfo<ComparableIcon> iconColumnInfo = createIconColumn(headFrameColumnInfo.getNodeAttribute());
        columnAttributeInfos.add(iconColumnInfo);

        return iconColumnInfo;
    }

    /**
     * @return The TableColumn which uses {@link com.dratetro.workgroup.gui.properties.IconWithHeadFrameFactory.IconHeadFrameRenderer},
     *         it might be null.
     */
    public static TableColumn getHeadFrameColumn(final JTable table)
    {
        // Scans columns in view order and returns the first whose renderer is an
        // IconHeadFrameRenderer, or null if none is found.
        final int columnCount = table.getColumnModel().getColumnCount();
        for (int i = 0; i < columnCount; i++)
        {
            final TableColumn tableColumn = table.getColumnModel().getColumn(i);
            if (tableColumn.getCellRenderer() instanceof IconHeadFrameRenderer)
            {
                return tableColumn;
            }
        }
        return null;
    }
    
    /** Creates the AttributeInfo for the hidden column that provides the head frame data. */
    private static AttributeInfo<Pair<Map<String, Object>, RenderedImage>> createHeadFrameColumn()
    {
        final AttributeInfo<Pair<Map<String, Object>, RenderedImage>> iconInfo
              = AttributeInfo.create((NodeAttribute<Pair<Map<String, Object>, RenderedImage>>) new HeadFrameAttribute(new Dimension(170, MAXSIZE)),
                   " ", Comparators.noSortComparator(), "0");
        // Hidden in the table and on cards; the column only supplies data to the icon renderer.
        iconInfo.getColumnInfo().setVisible(false);
        iconInfo.getCardInfo().setCardRendererVisible(false);
        iconInfo.getCardInfo().setInHeaderVisible(false);
        
        return iconInfo;
    }
    
    /** Creates the AttributeInfo for the Icon column, rendered together with the head frame. */
    public static AttributeInfo<ComparableIcon> createIconColumn(NodeAttribute<Pair<Map<String, Object>, RenderedImage>> headFrameAttribute)
    {
        final NodeAttributeTableModel.RelativesNodeAttribute<ComparableIcon, Pair<Map<String, Object>, RenderedImage>> nodeAttribute
              = NodeAttributeTableModel.RelativesNodeAttribute.create(IconFactory.getInstance(), headFrameAttribute);
        final AttributeInfo<ComparableIcon> iconInfo
              = AttributeInfo.create(nodeAttribute, " ", Comparators.<ComparableIcon>comparableComparator(), 90, "- Icon -");
        iconInfo.getCardInfo().setCardRendererVisible(false);
        iconInfo.getCardInfo().setInHeaderVisible(true); 
        // The renderer receives the same attribute instance that the icon attribute was built
        // with, so the indexOf lookup can succeed.
        iconInfo.setCellRenderer(new IconHeadFrameRenderer(headFrameAttribute));
        
        return iconInfo;
    }
}
