/*
 * Any Number is turned into a FileSize of its long value before the inherited setValue shows it;
 * other values pass through unchanged.
 */
package net.lorrerel.GUI.table;

import javax.swing.SwingConstants;

import net.lorrerel.GUI.model.attributes.FileSize;

/**
 * Shows sizes in bytes as file sizes, right aligned.
 */
public class SizeColumnCellRenderer extends FocusAwareCellRenderer {

    public SizeColumnCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        if (value instanceof Number)
            value = new FileSize(((Number) value).longValue());
        super.setValue(value);
    }
}
