package net.lorrerel.GUI.tree;

/**
 * A selection model that can mark a series of changes as one adjusting operation.
 */
public interface ValueAdjustingSelectionModel {

    /**
     * Set true before a series of changes and false after it, so they count as one operation.
     */
    void setValueIsAdjusting(boolean isAdjusting);

    boolean getValueIsAdjusting();
}
