/*
 * Shows Icon cell values in a groupable table by adjusting the label built by the default
 * renderer. On the row that heads a column group, the icon sits beside the group text. On leaf
 * rows it is centered with no text. Other non-leaf rows get a blank cell.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Renders {@link Icon} values, centered for leaf rows and next to the group
 * text for group rows.
 */
public final class IconGroupableTableCellRenderer extends
        DefaultGroupableTableCellRenderer {

    @Override
    protected Component getGroupableTableCellRendererComponent ( GroupableTable groupableTable, GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup ) {
        final Component component = super.getGroupableTableCellRendererComponent ( groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup );
        if ( component instanceof JLabel ) {
            final JLabel label = (JLabel) component;
            // Left alignment is set before any branch, so only leaf icon cells end up centered.
            label.setHorizontalAlignment ( JLabel.LEFT );
            if ( value instanceof Icon ) {
                // Reference test: it is true only when this cell's row is the group itself.
                if ( columnGroup == rowObject ) {
                    label.setText ( getGroupText ( "", columnGroup ) );
                    label.setIcon ( (Icon) value );
                } else {
                    if ( isLeaf ) {
                        label.setHorizontalAlignment ( JLabel.CENTER );
                        label.setIcon ( (Icon) value );
                        label.setText ( "" );
                    } else {
                        label.setIcon ( null );
                        label.setText ( "" );
                    }
                }
            }
        }
        return component;
    }
}
