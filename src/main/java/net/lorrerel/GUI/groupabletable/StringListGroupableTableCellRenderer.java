/*
 * Renders list values in a groupable table as text. The value is turned into a string by a
 * ListFormatter and then passed to the default renderer.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.text.ParseException;

import net.lorrerel.GUI.util.formatter.DefaultFormatterFactory;
import net.lorrerel.common.Log;

public class StringListGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {

    /**
     * One formatter per renderer instance, reused for every cell it paints.
     */
    private final DefaultFormatterFactory.ListFormatter listFormatter = new DefaultFormatterFactory.ListFormatter();

    @Override
    @SuppressWarnings("unchecked")
    protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
                                                               GroupableTableModelRow rowObject,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column,
                                                               boolean isExpanded,
                                                               boolean isLeaf,
                                                               GroupableTableModelGroup columnGroup) {
        try {
            // The formatted string, not the original list, is what the superclass receives and
            // displays.
            String newValue = listFormatter.valueToString(value);
            return super.getGroupableTableCellRendererComponent(groupableTable, rowObject, newValue, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
        } catch (ParseException ex) {
            // A value the formatter cannot convert is logged, and the cell falls through to being
            // rendered empty.
            Log.write(ex);
        }
        // Reached only after a ParseException. It renders an empty string, so the cell stays blank
        // rather than showing the raw value.
        return super.getGroupableTableCellRendererComponent(groupableTable, rowObject, "", isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
    }
}
