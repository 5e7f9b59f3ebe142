/*
 * Renders TooltipIcon cells in a groupable table as an icon with its tooltip text. The default
 * renderer builds the label first. The label is then set up in one of three ways, depending on
 * whether the row is this column's group row, a leaf, or an inner group node.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.lorrerel.GUI.util.icons.TooltipIcon;

/**
 * A TableCellRenderer to display an icon and a tooltip text.
 */
public class TooltipIconGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {
    @SuppressWarnings("unchecked")
    @Override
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

        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            // Left alignment is the default for every case. updateLabel changes it to centred for
            // leaf icons.
            label.setHorizontalAlignment(SwingConstants.LEFT);

            if (value instanceof TooltipIcon) {
                // A group row of this column shows the icon next to the group text. A leaf shows
                // the icon alone. Any other group row shows neither icon nor tooltip.
                if (columnGroup == rowObject) {
                    // grouped smart icon
                    updateGroupedLabel(label, (TooltipIcon) value, columnGroup);
                } else if (isLeaf) {
                    // smart icon
                    updateLabel(label, (TooltipIcon) value);
                } else {
                    // smart icon group
                    label.setToolTipText(null);
                    // The text set by the superclass is kept here. Only the icon and tooltip are
                    // removed.
                    label.setIcon(null);
                }
            } else {
                // everything not handled (default tooltip)
                label.setToolTipText(null);
            }
        }

        return component;
    }

    private void updateLabel(JLabel label, TooltipIcon value) {
        // A leaf shows just the icon, centred, with empty text, so only the tooltip describes it.
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setIcon(value.getIcon());
        label.setText("");
        label.setToolTipText(value.getToolTipText());
    }

    private void updateGroupedLabel(JLabel label, TooltipIcon value, GroupableTableModelGroup columnGroup) {
        label.setIcon(value.getIcon());
        // The group text is built from an empty string, so the icon is shown beside only what
        // getGroupText adds.
        label.setText(getGroupText("", columnGroup));
        label.setToolTipText(value.getToolTipText());
    }
}
