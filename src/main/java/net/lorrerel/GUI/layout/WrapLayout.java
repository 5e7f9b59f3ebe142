/*
 * Computes a FlowLayout's size by simulating its row breaking: components are packed left to right
 * until the next would exceed the usable width, then a new row starts, and row heights plus
 * vertical gaps are summed. Subclasses pick the usable width by overriding getTargetWidth.
 */
package net.lorrerel.GUI.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout whose preferred size wraps the components into rows as wide as the space the
 * container gets, so a container holding it grows in height instead of cutting off components.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout() {
        super();
    }

    public WrapLayout(int align) {
        super(align);
    }

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        Dimension minimum = layoutSize(target, false);
        // The minimum width ends up hgap + 1 smaller than the computed wrapped width.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    /**
     * The width rows may take; the container's own width, or its parent's while it has none yet.
     */
    protected int getTargetWidth(Container target) {
        int width = target.getWidth();
        Container parent = target.getParent();
        if (width == 0 && parent != null)
            width = parent.getWidth();
        // With no width on the container or its parent, rows are unbounded and every component
        // lands in one row.
        return width == 0 ? Integer.MAX_VALUE : width;
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // The usable row width excludes the insets and the hgap margin FlowLayout keeps on
            // both sides.
            int maxWidth = getTargetWidth(target) - (insets.left + insets.right + getHgap() * 2);
            Dimension result = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (Component comp : target.getComponents()) {
                if (!comp.isVisible())
                    continue;
                Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                // Wraps before a component that would overflow: max width 100 and hgap 5 with
                // widths 60 then 40 gives 60 + 5 + 40 = 105, so 40 starts a new row. A row's first
                // component is always placed, even when wider than the limit.
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                    addRow(result, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth > 0)
                    rowWidth += getHgap();
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // Closes the last row; with no visible components this adds a zero-size row.
            addRow(result, rowWidth, rowHeight);
            result.width += insets.left + insets.right + getHgap() * 2;
            result.height += insets.top + insets.bottom + getVgap() * 2;
            return result;
        }
    }

    private void addRow(Dimension size, int rowWidth, int rowHeight) {
        size.width = Math.max(size.width, rowWidth);
        // The vertical gap goes only between rows, not before the first.
        if (size.height > 0)
            size.height += getVgap();
        size.height += rowHeight;
    }
}
