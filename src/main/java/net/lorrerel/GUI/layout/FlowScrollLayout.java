package net.lorrerel.GUI.layout;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JScrollPane;

/**
 * A wrapping flow layout for a panel inside a scroll pane: rows break at the width of the scroll
 * pane's viewport, so the panel only ever scrolls vertically.
 */
public class FlowScrollLayout extends WrapLayout {

    private JScrollPane scrollPane;

    public FlowScrollLayout(int align) {
        super(align);
    }

    /**
     * The same gap is used between columns and between rows, and rows are left aligned.
     */
    public FlowScrollLayout(JScrollPane scrollPane, int gap) {
        super(FlowLayout.LEFT, gap, gap);
        this.scrollPane = scrollPane;
    }

    public void setScrollPane(JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    protected int getTargetWidth(Container target) {
        // A viewport width of 0 means it is not laid out yet, so this falls back to the
        // container's or its parent's width.
        if (scrollPane != null && scrollPane.getViewport().getWidth() > 0)
            return scrollPane.getViewport().getWidth();
        return super.getTargetWidth(target);
    }
}
