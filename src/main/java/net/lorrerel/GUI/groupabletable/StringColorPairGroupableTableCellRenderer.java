/*
 * Renders a Pair holding a name and a colour as coloured text in a groupable table. The default
 * renderer builds the component first, and then the text and foreground are overridden.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;

import net.lorrerel.common.Pair;

public final class StringColorPairGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {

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

        Component component = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);

        // Only a Pair is handled. Its first element must be a String and its second a Color, or
        // the casts below throw ClassCastException.
        if (component instanceof JLabel && value instanceof Pair) {
            Pair pair = (Pair) value;

            String name = (String) pair.getFirst();
            Color color = (Color) pair.getSecond();

            // A group row wraps the name with getGroupText. An inner non-leaf row shows no text. A
            // leaf shows the plain name.
            if (columnGroup == rowObject) {
                name = getGroupText(name, columnGroup);
            } else if (!isLeaf) {
                name = null;
            }

            // Configure the label
            ((JLabel) component).setText(name);
            // Selected cells keep the selection foreground set by the superclass, so the pair's
            // colour appears only on unselected rows.
            if (!isSelected) {
                ((JLabel) component).setForeground(color);
            }

        }

        return component;
    }
}
