/*
 * Holds the table-view settings of one attribute: header text, a fixed identifier, widths,
 * visibility, and tri-state sort and grouping flags that AttributeInfoModel reads when it builds
 * column models and sort or group index arrays.
 */
package net.lorrerel.GUI.model.attributes;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class ColumnInfo {

  public final static int DEFAULT_COLUMN_WIDTH = 150;
  public final static int COLUMN_MIN_WIDTH = 30;
  private int columnWidth;
  private String headerValue;
  private final Object identifier;
  private boolean visible = true;
  /**
   * null means not sorted; AttributeInfoModel treats any non-null value, true or false, as sorted,
   * and applies the same rule to groupingState below.
   */
  private Boolean sortState;
  private Boolean groupingState;
  private int columnDefaultWidth = DEFAULT_COLUMN_WIDTH;
  private int columnMinWidth = COLUMN_MIN_WIDTH;

  ColumnInfo(final String headerValue, @NonNls final Object identifier) {
    this.headerValue = headerValue;
    // Field initializers have already run, so the width starts at the 150 default.
    this.columnWidth = columnDefaultWidth;
    // A null identifier falls back to the header text, so a column built as ("Size", null) is
    // identified by "Size".
    this.identifier = identifier != null ? identifier : this.headerValue;
  }

  public final int getColumnWidth() {
    return columnWidth;
  }

  /**
   * @return Returns the headerValue.
   */
  public String getHeaderValue() {
    return headerValue;
  }

  /**
   * @param value The headerValue to set.
   */
  public void setHeaderValue(String value) {
    headerValue = value;
  }

  public Object getIdentifier() {
    return identifier;
  }

  /**
   * @param columnWidth The columnWidth to set.
   */
  public final void setColumnWidth(int columnWidth) {
    this.columnWidth = columnWidth;
  }

  public final int getColumnDefaultWidth() {
    return columnDefaultWidth;
  }

  public final void setColumnDefaultWidth(int columnDefaultWidth) {
    this.columnDefaultWidth = columnDefaultWidth;
    // Changing the default also resets the current width, and a default below the minimum pulls
    // the minimum down: setColumnDefaultWidth(20) gives width 20 and minimum 20, while 200 keeps
    // the minimum at 30.
    this.columnWidth = columnDefaultWidth;
    if (columnDefaultWidth < this.columnMinWidth) this.columnMinWidth = columnDefaultWidth;
  }

  public final int getColumnMinWidth() {
    return columnMinWidth;
  }

  /**
   * @return Returns true if the {@link ColumnInfo} defines a visible column.
   */
  public final boolean isVisible() {
    return visible;
  }

  /**
   * Sets the visual state of this {@link ColumnInfo} used for table representation.<br>
   *
   * @param value The new value.
   */
  public final void setVisible(final boolean value) {
    this.visible = value;
  }

  public Boolean getGroupingState() {
    return groupingState;
  }

  public void setGroupingState(Boolean groupingState) {
    this.groupingState = groupingState;
  }

  public Boolean getSortState() {
    return sortState;
  }

  public void setSortState(Boolean sortState) {
    this.sortState = sortState;
  }

  public String toString() {
    return new ToStringHelper(this).appendProperties(this).toString();
  }
}
