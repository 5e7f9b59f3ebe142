/*
 * Bundles what the GUI needs to show one node attribute: the attribute, a display name, a sort
 * comparator, table column data, card data, an optional cell renderer and a value mutator.
 * Instances come only from the static create overloads, which all lead into the five-argument
 * version that checks arguments and fills in defaults. Equality and hashing use the column
 * identifier turned into a string.
 */
package net.lorrerel.GUI.model.attributes;

import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.renderers.AbstractIconRenderer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * A class that contains all the per-attribute data to be displayed.  Every column has one of
 * these in addition to ColumnInfo, which contains only the table-based column information
 *
 * @see ColumnInfo
 */


public class AttributeInfo<T>
{
  private NodeAttribute<T>          nodeAttribute;
  private String                    displayName;
  private Comparator<? super T>     comparator;
  private ColumnInfo                columnInfo;
  private CardInfo                  cardInfo;
  private TableCellRenderer         cellRenderer;
  private AttributeValueMutator<T>  valueMutator;


  private AttributeInfo()
  {
  }


  /**
   * Rejects a null comparator or identifier up front; a null nodeAttribute or displayName still
   * fails with NullPointerException once getType or trim is called on it. Attributes of type Icon
   * get a card renderer that shows the value only when it really is an Icon, and null otherwise.
   */
  public static <T> AttributeInfo<T> create(NodeAttribute<T> nodeAttribute, String displayName,
    Comparator<? super T> comparator, int columnDefaultWidth, @NonNls Object identifier)
  {
    if (comparator == null)
      throw new NullPointerException("comparator");
    if (identifier == null)
      throw new NullPointerException("identifier");
    AttributeInfo<T> info = new AttributeInfo<T>();
    info.nodeAttribute = nodeAttribute;
    info.displayName = displayName;
    // The column is built from displayName before the blank-name fallback below, so a name of "  "
    // with identifier "size" gives getDisplayName() "size" while ColumnInfo was given "  ".
    info.columnInfo = new ColumnInfo(displayName, identifier);
    info.cardInfo = new CardInfo();
    if (nodeAttribute.getType() == Icon.class)
      info.cardInfo.setCardRenderer(new AbstractIconRenderer()
      {
        protected Icon getIcon(Object value)
        {
          return value instanceof Icon ? (Icon) value : null;
        }
      });
    info.comparator = comparator;
    info.columnInfo.setColumnDefaultWidth(columnDefaultWidth);
    // Fall back to the identifier when no visible display name was given
    if (displayName.trim().length() == 0)
      info.displayName = identifier + "";
    // Until replaced through setValueMutator, values pass through unchanged.
    info.valueMutator = new DefaultAttributeValueMutator<T>();
    return info;
  }


  public static <T> AttributeInfo<T> create(NodeAttribute<T> nodeAttribute, String displayName,
    Comparator<? super T> comparator, @NonNls Object identifier)
  {
    // Columns made through this overload get a default width of 150.
    return create(nodeAttribute, displayName, comparator, 150, identifier);
  }


  public static <T> AttributeInfo<T> create(NodeAttribute<T> nodeAttribute, String displayName,
    Comparator<? super T> comparator)
  {
    // The display name doubles as the identifier, so equality between infos made here follows
    // their names.
    return create(nodeAttribute, displayName, comparator, 150, displayName);
  }


  public static AttributeInfo<String> create(NodeAttribute<String> nodeAttribute, String displayName)
  {
    // String attributes sort with the shared string comparator.
    return create(nodeAttribute, displayName, Comparators.stringComparator(), displayName);
  }


  public final String getDisplayName()
  {
    return displayName;
  }


  public final Comparator<? super T> getComparator()
  {
    return comparator;
  }


  public final void setComparator(Comparator<? super T> comparator)
  {
    this.comparator = comparator;
  }


  public final NodeAttribute<T> getNodeAttribute()
  {
    return nodeAttribute;
  }


  public ColumnInfo getColumnInfo()
  {
    return columnInfo;
  }


  public String getIdentifier()
  {
    // Turns whatever object the column holds into a string, so identifiers of different types
    // compare by their text.
    Object id = columnInfo.getIdentifier();
    return id == null ? null : id + "";
  }


  public CardInfo getCardInfo()
  {
    return cardInfo;
  }


  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
    // Updates the table header as well, keeping it in step with the display name.
    getColumnInfo().setHeaderValue(displayName);
  }


  public boolean equals(Object obj)
  {
    if (obj instanceof AttributeInfo) {
      AttributeInfo<?> compValue = (AttributeInfo<?>) obj;
      // Compares identifier strings, so an Integer 5 and a String "5" identifier count as equal.
      return getIdentifier().equals(compValue.getIdentifier());
    }
    return false;
  }


  public AttributeValueMutator<T> getValueMutator()
  {
    return valueMutator;
  }


  public void setValueMutator(AttributeValueMutator<T> valueMutator)
  {
    this.valueMutator = valueMutator;
  }


  public int hashCode()
  {
    // Hashes the same identifier string equals compares, keeping the two consistent for sets and
    // maps.
    return getIdentifier().hashCode();
  }


  public TableCellRenderer getCellRenderer()
  {
    return cellRenderer;
  }


  public void setCellRenderer(TableCellRenderer cellRenderer)
  {
    this.cellRenderer = cellRenderer;
  }


  public String toString()
  {
    return new ToStringHelper(this).
      append("displayName", displayName).
      append("nodeAttribute", nodeAttribute).
      append("comparator", comparator).
      append("columnInfo", columnInfo).
      append("cardInfo", cardInfo).
      appendDefaultFormat("cellRenderer", cellRenderer).
      toString();
  }




  /**
   * Returns the value unchanged in both forms and ignores the node.
   */
  private static class DefaultAttributeValueMutator<T> implements AttributeValueMutator<T>
  {
    public Object mutate(T value)
    {
      return value;
    }

    public Object mutate(T value, Node node) throws CommandFailedException
    {
      return value;
    }
  }

}
