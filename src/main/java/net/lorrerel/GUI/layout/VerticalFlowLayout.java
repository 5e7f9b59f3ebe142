/*
 * Stacks the visible components of a container from top to bottom, each given the container's
 * inner width and its own preferred height, with vgap pixels between neighbours. The size methods
 * add up the same heights and gaps the layout uses, so the preferred size fits the laid-out
 * column.
 */
package net.lorrerel.GUI.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred heights, each stretched to the
 * width of the container, with a fixed vertical gap between them.
 */
public class VerticalFlowLayout implements LayoutManager {

    private final int vgap;

    public VerticalFlowLayout() {
        this(0);
    }

    public VerticalFlowLayout(int vgap) {
        this.vgap = vgap;
    }

    /**
     * No per-component constraints are kept; layout reads the container's children directly.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        // Holds the AWT tree lock so the child list and child sizes stay fixed during the
        // calculation.
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component comp : parent.getComponents()) {
                if (!comp.isVisible())
                    continue;
                Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
            // Gaps go only between visible components: three visible ones add two gaps, one or
            // none add no gap.
            if (count > 1)
                height += (count - 1) * vgap;
            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int y = insets.top;
            for (Component comp : parent.getComponents()) {
                if (!comp.isVisible())
                    continue;
                // Always the preferred height, even when the container got only its minimum size;
                // components past the container's bottom are placed there anyway.
                int height = comp.getPreferredSize().height;
                comp.setBounds(insets.left, y, width, height);
                y += height + vgap;
            }
        }
    }
}
