/*
 * Renders tracking state cells of a groupable table. A leaf cell's TrackingState becomes a row of
 * icons, one per entry, packed to the left in a shared IconPanel. Each icon has its own tooltip,
 * found from the mouse position. Group rows show the group text, other non-leaf rows show no icon,
 * and cells holding anything else keep the default label. The panel and labels are reused for
 * every cell, so each render clears them first.
 */
package com.dratetro.workgroup.gui.model.tracking;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.util.icons.TooltipIcon;

public class TrackingStateGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {

    private IconPanel panel = new IconPanel();
    private JPanel outerPanel = new JPanel(new GridBagLayout());
    /**
     * A pool that grows on demand and never shrinks; its labels are reused by index on each
     * render.
     */
    private final List<JLabel> labels = new ArrayList<JLabel>();

    public TrackingStateGroupableTableCellRenderer() {

    }

    /**
     * Pads the pool with new labels until the index exists; for index 3 with two labels held, two
     * are added.
     */
    private JLabel getLabel(int index) {
        while (index >= labels.size()) {
            labels.add(new JLabel());
        }
        return labels.get(index);
    }

    protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable, GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row, int column,
            boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup) {

        Component component = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
        // Cleared before any branch so no icons, texts or tooltips from the previous cell carry
        // over.
        reset();
        if (!(component instanceof JLabel)) {
            return component;
        }

        JLabel cellLabel = (JLabel) component;
        cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
        cellLabel.setVerticalAlignment(SwingConstants.CENTER);

        if (!(value instanceof TrackingState)) {
            cellLabel.setToolTipText(null);
            return component;
        }
        // When the row object is the column group itself, the label shows only the group's text.
        if (columnGroup == rowObject) {
            updateGroupedLabel(cellLabel, (TrackingState) value, columnGroup);
            return component;
        }

        // Leaf cells return the icon panel instead of the label; other rows keep a blank label
        // with no tooltip.
        if (isLeaf) {
            component = updateComponent(cellLabel, (TrackingState) value);
        } else {
            cellLabel.setToolTipText(null);

            cellLabel.setIcon(null);
        }
        return component;
    }

    private void reset() {
        outerPanel.removeAll();
        panel.removeAll();
        for (JLabel label : labels) {
            label.setIcon(null);
            label.setToolTipText("");
            label.setText("");
        }
    }

    /**
     * The label only lends its background to the panel. Each entry's icon goes into the next
     * pooled label, placed left to right. weightx 0 keeps the icons at their natural width, and
     * the trailing filler with weightx 1 takes the spare width, so the icons stay at the WEST
     * anchor.
     */
    private Component updateComponent(JLabel label, TrackingState value) {
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setText("");

        outerPanel.removeAll();
        panel.removeAll();
        panel.setBackground(label.getBackground());

        List<String> toolTips = new ArrayList<String>();
        int index = 0;

        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(1, 1, 1, 1);
        gc.weightx = 0;
        gc.weighty = 1;

        for (TrackingStateEntry entry : value.getEntries()) {
            TooltipIcon tIcon = TrackingStateResources.getTooltipIcon(entry);

            JLabel innerLabel = getLabel(index);
            innerLabel.setVerticalAlignment(JLabel.CENTER);
            innerLabel.setIcon(tIcon.getIcon());
            panel.add(innerLabel, gc);
            // Tooltips are gathered in entry order, so the i-th tooltip belongs to the i-th label.
            toolTips.add(tIcon.getToolTipText());
            index++;
        }
        // filler to prevent stretching
        gc.weightx = 1.0;
        JPanel comp = new JPanel();
        comp.setOpaque(false);
        panel.add(comp, gc);

        panel.updateToolTipList(toolTips);
        return panel;
    }

    private void updateGroupedLabel(JLabel label, TrackingState value, GroupableTableModelGroup columnGroup) {
        label.setText(this.getGroupText("", columnGroup));
    }

    private static final class IconPanel extends JPanel {
        /**
         * Maps each icon label's bounds to its index in the tooltip list.
         */
        private Map<Rectangle, Integer> labelPositions = new HashMap<Rectangle, Integer>();

        private List<String> tooltipList = new ArrayList<String>();

        public IconPanel() {
            super(new GridBagLayout());
            setToolTipText(GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.model.tracking.TrackingStateGroupableTableCellRenderer$IconPanel.spacePanelTooltipText"));
        }

        public void updateToolTipList(List<String> toolTipList) {
            this.tooltipList = new ArrayList<String>(toolTipList);
        }

        @Override
        public void doLayout() {
            super.doLayout();
            // Positions are recorded only while the panel's x location is above 0. The index
            // counts JLabels in component order, which matches the tooltip order, and the JPanel
            // filler is skipped.
            if (getLocation().x > 0) {
                labelPositions.clear();
                int idx = 0;
                for (Component comp : getComponents()) {
                    if (comp instanceof JLabel) {
                        labelPositions.put(comp.getBounds(), idx++);
                    }
                }
            }
        }

        /**
         * Per-icon tooltips are used only when the counts agree, for example three entries giving
         * three rectangles. Otherwise, or when the point is over no icon (such as the filler), the
         * panel's general tooltip set in the constructor is returned.
         */
        public String getToolTipText(MouseEvent event) {
            if (tooltipList.size() != labelPositions.size()) {
                return super.getToolTipText(event);
            }
            // find the label we are over
            Point point = event.getPoint();
            for (Rectangle rect : labelPositions.keySet()) {
                if (rect.contains(point)) {
                    return tooltipList.get(labelPositions.get(rect));
                }
            }
            return super.getToolTipText(event);
        }
    }
}
