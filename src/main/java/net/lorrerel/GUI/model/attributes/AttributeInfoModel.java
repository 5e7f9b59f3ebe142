package net.lorrerel.GUI.model.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Storage container for information about different columns. A <code>AttributeInfo</code> holds
 * information about the behaviour and visual representation a specific column in the table.
 * Different <code>AttributeInfo</code>s collectively form a <code>AttributeInfoModel</code>. Note that the order of the attributes
 * is used for their order within the <code>AttributeInfoModel</code>.
 */
public class AttributeInfoModel {
  private List<AttributeInfo<?>> attributeInfos;

  /**
   * Creates a new instance of <code>AttributeInfoModel</code>.
   *
   * @param attributeInfoList a list of {@link AttributeInfo}. Must not be <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  public AttributeInfoModel(final List<?> attributeInfoList) {
    if (attributeInfoList == null) throw new NullPointerException("attributeInfoList");
    // The list is copied, so later changes to the caller's list do not reach this model, and
    // changes here do not reach the caller.
    this.attributeInfos = new ArrayList<AttributeInfo<?>>((List<AttributeInfo<?>>) attributeInfoList);
    for (AttributeInfo<?> attributeInfo : attributeInfos) {
      // Each info is registered with the shared factory only when its identifier is not yet known
      // there, so an entry already in the factory always wins over a newer one with the same
      // identifier.
      if (AttributeInfoFactory.getInstance().get(attributeInfo.getIdentifier()) == null) {
        AttributeInfoFactory.getInstance().add(attributeInfo);
      }
    }
  }

  /**
   * Creates a <code>TableColumnModel</code> based on the attribute information.
   * The method {@link #createTableViewColumn(AttributeInfo)} is used to create a column for
   * each visible <code>AttributeInfo</code>.
   *
   * @return a <code>TableColumnModel</code> used for table representation
   */
  public TableColumnModel createColumnModel() {
    return createColumnModel(ViewType.TABLE_VIEW);
  }

  /**
   * Creates a <code>TableColumnModel</code> based on the attribute information.
   * For the table view {@link #createTableViewColumn(AttributeInfo)} is used to create the columns,
   * for all other views {@link #createCardViewColumn(AttributeInfo)}.
   *
   * @param viewType The <code>ViewType</code> of the view.
   * @return a <code>TableColumnModel</code> representing the attributes
   */
  public TableColumnModel createColumnModel(final ViewType viewType) {
    if (viewType == ViewType.TABLE_VIEW) {
      return createTableViewColumnModel();
    } else {
      return createCardViewColumnModel();
    }
  }


  /**
   * @param ai The <code>AttributeInfo</code> with column information.
   * @return a <code>TableColumn</code> constructed using the information available in <code>attributeInfo</code>.
   */
  public static TableColumn createTableViewColumn(final AttributeInfo<?> ai) {
    TableColumn column = new TableColumn();
    column.setHeaderValue(ai.getColumnInfo().getHeaderValue());
    column.setIdentifier(ai.getColumnInfo().getIdentifier());
    column.setWidth(ai.getColumnInfo().getColumnWidth());
    column.setPreferredWidth(ai.getColumnInfo().getColumnWidth());
    column.setMinWidth(ai.getColumnInfo().getColumnMinWidth());
    TableCellRenderer renderer = ai.getCellRenderer();
    if (renderer != null) column.setCellRenderer(renderer);
    return column;
  }

  public static TableColumn createCardViewColumn(final AttributeInfo<?> attributeInfo) {
    TableColumn column = new TableColumn();
    column.setIdentifier(attributeInfo.getColumnInfo().getIdentifier());
    return column;
  }

  /**
   * @return the column model used in the table view
   */
  private TableColumnModel createTableViewColumnModel() {
    TableColumnModel columnModel = new DefaultTableColumnModel();
    int colIndex = 0;
    for (final AttributeInfo<?> attributeInfo : attributeInfos) {
      if (attributeInfo.getColumnInfo().isVisible()) {
        TableColumn column = createTableViewColumn(attributeInfo);
        // The model index is the position in the full attribute list, not among visible columns,
        // so hidden attributes leave gaps. With attributes A, hidden B and C, the columns get
        // model indices 0 and 2.
        column.setModelIndex(colIndex);
        columnModel.addColumn(column);
      }
      // The index advances for hidden attributes too, which keeps model indices aligned with the
      // attribute list order.
      colIndex = colIndex + 1;
    }
    return columnModel;
  }

  private TableColumnModel createCardViewColumnModel() {
    final TableColumnModel columnModel = new DefaultTableColumnModel();
    int colIndex = 0;
    for (AttributeInfo<?> attributeInfo : attributeInfos) {
      // A card column exists when the attribute shows in the header or in the card renderer.
      // Indices follow the same full-list numbering as the table view.
      if (attributeInfo.getCardInfo().isInHeaderVisible() || attributeInfo.getCardInfo().isCardRendererVisible()) {
        final TableColumn column = createCardViewColumn(attributeInfo);
        column.setModelIndex(colIndex);
        columnModel.addColumn(column);
      }
      ++colIndex;
    }
    return columnModel;
  }
  /**
   * Composes an <code>List</code> of <code>NodeAttributes</code> from the used <code>AttributeInfo</code>.
   *
   * @return a <code>List</code> of <code>NodeAttributes</code>
   */
  private synchronized List<NodeAttribute<?>> createNodeAttributeList() {
    List<NodeAttribute<?>> tmpNodeAttributes = new ArrayList<NodeAttribute<?>>(attributeInfos.size());
    for (AttributeInfo<?> attributeInfo : attributeInfos) {
      NodeAttribute<?> tmpNodeAttribute = attributeInfo.getNodeAttribute();
      tmpNodeAttributes.add(tmpNodeAttribute);
    }
    return Collections.unmodifiableList(tmpNodeAttributes);
  }

  /**
   * A accessor method for ordered columns.
   *
   * @param viewType The <code>ViewType</code> of the view.
   * @return the sorted column indices of the columns that are used to sort the table
   */
  public int[] getSortedColumns(final ViewType viewType) {
    final List indices = new ArrayList();
    int colIdx = 0;
    for (final AttributeInfo<?> attributeInfo : attributeInfos) {
      boolean add = false;
      // Only the card and thumbnail views use card visibility. Every other view type falls back to
      // table column visibility.
      if (viewType == ViewType.CARD_VIEW || viewType == ViewType.THUMBNAIL_VIEW) {
        if (attributeInfo.getCardInfo().isInHeaderVisible() || attributeInfo.getCardInfo().isCardRendererVisible()) {
          add = true;
        }
      } else {
        if (attributeInfo.getColumnInfo().isVisible()) {
          add = true;
        }
      }

      // Only attributes that are shown and have a sort state are reported. Indices refer to
      // positions in the full attribute list, for example 0 and 3.
      if (add && attributeInfo.getColumnInfo().getSortState() != null) {
        indices.add(new Integer(colIdx));
      }
      colIdx = colIdx + 1;
    }
    int[] indexArr = new int[indices.size()];
    for (int i = 0, size = indices.size(); i < size; i++) {
      indexArr[i] = ((Integer) indices.get(i)).intValue();
    }
    return indexArr;
  }

  /**
   * Returns the sorting state (the sort order) of a specific sorted column or <code>null</code>
   * if the column isn't sorted.
   *
   * @param viewType    The <code>ViewType</code> of the view.
   * @param searchIndex the index of a specific column
   * @return the sort state of the column, or <code>null</code> if the column isn't sorted at all
   */
  public Boolean getSortOrder(final ViewType viewType, final int searchIndex) {
    int colIdx = 0;
    for (final AttributeInfo<?> attributeInfo : attributeInfos) {
      boolean used = false;
      if (viewType == ViewType.CARD_VIEW || viewType == ViewType.THUMBNAIL_VIEW) {
        if (attributeInfo.getCardInfo().isInHeaderVisible() || attributeInfo.getCardInfo().isCardRendererVisible()) {
          used = true;
        }
      } else {
        if (attributeInfo.getColumnInfo().isVisible()) {
          used = true;
        }
      }

      // searchIndex is a position in the full attribute list. A hidden attribute yields null even
      // when it has a sort state.
      if (used && attributeInfo.getColumnInfo().getSortState() != null) {
        if (colIdx == searchIndex) return attributeInfo.getColumnInfo().getSortState();
      }
      colIdx = colIdx + 1;
    }
    return null;
  }

  /**
   * A accessor method for grouping columns.
   *
   * @param viewType The <code>ViewType</code> of the view.
   * @return the grouped column indices of the columns that are used to group the table.
   */
  public int[] getGroupedColumns(final ViewType viewType) {
    final List indices = new ArrayList();
    int colIdx = 0;
    // The index is advanced in the loop header, so it counts every attribute, shown or not.
    for (Iterator iter = attributeInfos.iterator(); iter.hasNext(); colIdx = colIdx + 1) {
      AttributeInfo<?> attributeInfo = (AttributeInfo<?>) iter.next();
      boolean add = false;
      if (viewType == ViewType.CARD_VIEW || viewType == ViewType.THUMBNAIL_VIEW) {
        if (attributeInfo.getCardInfo().isInHeaderVisible() || attributeInfo.getCardInfo().isCardRendererVisible()) {
          add = true;
        }
      } else {
        if (attributeInfo.getColumnInfo().isVisible()) {
          add = true;
        }
      }
      // This mirrors the sort query but tests the grouping state instead.
      if (add && attributeInfo.getColumnInfo().getGroupingState() != null) {
        indices.add(new Integer(colIdx));
      }
    }
    int[] indexArr = new int[indices.size()];
    for (int i = 0, size = indices.size(); i < size; ++i) {
      indexArr[i] = ((Integer) indices.get(i)).intValue();
    }
    return indexArr;
  }

  /**
   * @return a composed <code>List</code> of <code>NodeAttributes</code>
   */
  public synchronized List<NodeAttribute<?>> getNodeAttributes() {
    return createNodeAttributeList();
  }

  /**
   * A composed array of the currently used comparators
   *
   * @return a <code>Comparator[]</code> with the comparators of all attributes
   */
  public Comparator[] getComparators() {
    return getComparators(ViewType.TABLE_VIEW);
  }

  /**
   * A composed array of the currently used comparators
   *
   * @param viewType The <code>ViewType</code> of the view.
   * @return a <code>Comparator[]</code> with the comparators of all attributes
   */
  public Comparator[] getComparators(final ViewType viewType) {
    final List<Comparator> comparators = new ArrayList<Comparator>(attributeInfos.size());
    // The array has one comparator per attribute, hidden ones included, in list order. The
    // viewType parameter does not affect the result.
    for (AttributeInfo attributeInfo : attributeInfos) {
      if (attributeInfo.getIdentifier().equals(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME)) {
        if (attributeInfo.getComparator() instanceof GroupableTableModel.AlternateColumnComparator) {
          // The name comparator is given the positions of the name and forwarded name attributes.
          // indexOf returns -1 for an info that is not in this model.
          AttributeInfo forwardedInfo = AttributeInfoFactory.getInstance().get("NXN_Forwarded_Name");
          int nameCol = attributeInfos.indexOf(attributeInfo);
          int forwardedCol = attributeInfos.indexOf(forwardedInfo);
          ((GroupableTableModel.AlternateColumnComparator) attributeInfo.getComparator()).setColumns(new int[]{nameCol, forwardedCol});
        }
      }
      comparators.add(attributeInfo.getComparator());
    }
    //noinspection unchecked
    return ArrayUtilities.createArray(comparators, Comparator.class);
  }

  /**
   * Creates a new list of the registered <code>AttributeInfo</code>.
   */
  public synchronized void reValidate() {
    // Replaces the list with a fresh copy, so lists handed out earlier by getAttributeInfos no
    // longer reflect later changes.
    attributeInfos = new ArrayList<AttributeInfo<?>>(attributeInfos);
  }

  /**
   * Adds a <code>AttributeInfo</code> to the <code>AttributeInfoModel</code>.
   *
   * @param attributeInfo the <code>AttributeInfo</code> that will be used.
   */
  public void addAttributeInfo(final AttributeInfo<?> attributeInfo) {
    // Appending also changes the model index that the column models and comparators assign to this
    // attribute.
    attributeInfos.add(attributeInfo);
  }

  /**
   * Tests for whether the <code>AttributeInfo</code> is held by this <code>AttributeInfoModel</code> instance.
   *
   * @param attributeInfo The <code>AttributeInfo</code> to be tested for existence.
   * @return -   true if the <code>AttributeInfo</code> exists, false otherwise.
   */
  public boolean contains(final AttributeInfo<?> attributeInfo) {
    return attributeInfos.contains(attributeInfo);
  }

  /**
   * Removes a <code>AttributeInfo</code> from the <code>AttributeInfoModel</code>.
   *
   * @param attributeInfo the <code>AttributeInfo</code> that will be removed.
   */
  public void removeAttributeInfo(final AttributeInfo<?> attributeInfo) {
    // Removing shifts the model index of every later attribute down by one.
    attributeInfos.remove(attributeInfo);
  }

  /**
   * @return a <code>List</code> of the {@link AttributeInfo} that are used within the table model
   */
  public List<AttributeInfo<?>> getAttributeInfos() {
    // This is a read-only view of the live list, so later add and remove calls show through it
    // until reValidate replaces the list.
    return Collections.unmodifiableList(attributeInfos);
  }

  /**
   * Returns the <code>AttributeInfo</code> with the specified <code>identifier</code> or <code>null</code> if no
   * <code>AttributeInfo</code> with that identifier exists.
   *
   * @param identifier the identifier to search for.
   * @return a <code>AttributeInfo</code> or <code>null</code>
   */
  public AttributeInfo<?> getAttributeInfo(final Object identifier) {
    for (AttributeInfo<?> info : this.attributeInfos) {
      // Matches against the column identifier, which falls back to the header value when none was
      // given.
      if (info.getColumnInfo().getIdentifier().equals(identifier)) return info;
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return new ToStringHelper(this)
      .append("attributeInfos", attributeInfos)
      .toString();
  }
}
