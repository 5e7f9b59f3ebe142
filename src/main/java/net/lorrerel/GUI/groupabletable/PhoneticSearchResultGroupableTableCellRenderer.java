/*
 * Renders PhoneticSearchResult cells in a groupable table as a right-aligned score with one
 * decimal place. It lets the default renderer build the component first and then overrides the
 * text and icon for phonetic results only.
 */
package net.lorrerel.GUI.groupabletable;

import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class PhoneticSearchResultGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {
    /**
     * Pattern "0.0" rounds to one decimal, so a score of 0.876 is shown as "0.9" and 3 as "3.0".
     */
    private static DecimalFormat scoreFormat = new DecimalFormat("0.0");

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

        // The superclass builds the component first; the code below only adjusts it.
        Component component = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);

        if (component instanceof JLabel && value instanceof PhoneticSearchResult) {
            PhoneticSearchResult result = (PhoneticSearchResult) value;
            String text = null;
            Icon icon = null;

            float score = result.getScore();

            // A group row of this column gets the formatted score wrapped by getGroupText. A leaf
            // gets the bare score. Any other row is left with null text, so it shows no score.
            if (columnGroup == rowObject) {
                text = getGroupText(scoreFormat.format(score), columnGroup);
            } else if (isLeaf) {
                // Leaf rows show only the formatted number, with no group decoration.
                text = scoreFormat.format(score);
            } 

            // Configure the label
            ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
            ((JLabel) component).setHorizontalTextPosition(SwingConstants.RIGHT);
            ((JLabel) component).setText(text);
            ((JLabel) component).setIcon(icon);
        }

        return component;
    }
}
