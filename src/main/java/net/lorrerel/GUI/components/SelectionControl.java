package net.lorrerel.GUI.components;

import java.util.List;

/**
 * A control that shows a list of toggleable items, each of which may hide itself depending on the
 * current selection context.
 */
public interface SelectionControl {
  /**
   * Interface for a place that holds a toggle AND a selection context (optional)
   */
  interface Item extends Comparable<Item> {
    /**
     * @return The text to display
     */
    String getName();

    /**
     * @return Return true if this item will be visible in the given selection context, false otherwise
     * @param context The current selection
     */
    boolean isVisible(final String context);

    /**
     * @return Return true if this item is selected, false otherwise
     */
    boolean isSelected();

    /**
     * @param selected The state - true if the item is selected, false if not
     */
    void setSelected(final boolean selected);
  }

  /**
   * Set object list to display in this control.
   */
  void setItems(List<? extends Item> list);
}
