/*
 * Replaces every selection event with an ExtendedTreeSelectionEvent that carries the adjusting
 * flag the caller last set, so listeners can tell interim selection changes from the final one.
 */
package net.lorrerel.GUI.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;

import net.lorrerel.GUI.events.ExtendedTreeSelectionEvent;

/**
 * Tree selection model whose events tell whether the selection is still adjusting.
 */
public class ExtendedTreeSelectionModel extends DefaultTreeSelectionModel implements ValueAdjustingSelectionModel {

    private boolean valueIsAdjusting;

    public void setValueIsAdjusting(boolean isAdjusting) {
        valueIsAdjusting = isAdjusting;
    }

    public boolean getValueIsAdjusting() {
        return valueIsAdjusting;
    }

    /**
     * The flag is read when the event fires, so it must be set before the selection change it
     * should describe and cleared afterwards.
     */
    protected void fireValueChanged(TreeSelectionEvent e) {
        super.fireValueChanged(new ExtendedTreeSelectionEvent(e, valueIsAdjusting));
    }
}
