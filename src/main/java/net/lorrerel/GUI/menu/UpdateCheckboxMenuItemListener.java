/*
 * Keeps the selected state of one menu item (AWT checkbox, Swing checkbox or Swing radio item) in
 * step with incoming item events, and optionally with an AbstractSelectableAction. When an action
 * is given, its own item events are forwarded into this listener, so changes on either side are
 * copied to the other.
 */
package net.lorrerel.GUI.menu;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

import net.lorrerel.GUI.actions.AbstractSelectableAction;

class UpdateCheckboxMenuItemListener implements ItemListener {
    private CheckboxMenuItem          item;
    private JCheckBoxMenuItem jitem;
    private AbstractSelectableAction selectable;
    private JRadioButtonMenuItem jritem;
    /**
     * Set while state is being copied, so that events fired by the updates re-enter and return at
     * once instead of bouncing between item and action.
     */
    private boolean valueIsAdjusting;

    public UpdateCheckboxMenuItemListener(CheckboxMenuItem item) {
        this.item = item;
    }

    public UpdateCheckboxMenuItemListener(JCheckBoxMenuItem item) {
        this.jitem = item;
    }

    public UpdateCheckboxMenuItemListener(JRadioButtonMenuItem item) {
        this.jritem = item;
    }

    public UpdateCheckboxMenuItemListener(AbstractSelectableAction selectable, CheckboxMenuItem checkBoxItem) {
        this(checkBoxItem);
        this.selectable = selectable;
        selectable.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                UpdateCheckboxMenuItemListener.this.itemStateChanged(e);
            }
        });
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        // avoid circles
        if (valueIsAdjusting)
            return;

        valueIsAdjusting = true;
        try {
            boolean state = itemEvent.getStateChange() == ItemEvent.SELECTED;
            if (item != null)
                item.setState(state);
            if (jitem != null)
                jitem.setSelected(state);
            if (jritem != null)
                jritem.setSelected(state);

            state = itemEvent.getStateChange() == ItemEvent.SELECTED;
            if (selectable != null)
                selectable.setSelected(state);
        } finally {
            // Reset in finally so an exception from a setter does not leave the listener ignoring
            // all later events.
            valueIsAdjusting = false;
        }

    }
}
