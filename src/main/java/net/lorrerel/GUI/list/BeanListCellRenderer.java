/*
 * Renders each JList cell through the inherited BeanRenderer: it copies the list's foreground,
 * selection colours and font onto the renderer, chooses a border from the focus flag, sets the
 * value and returns the renderer's component.
 */
package net.lorrerel.GUI.list;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.renderers.BeanRenderer;
import net.lorrerel.common.BeanPropertyHelper;

/**
 * Implementing a <code>ListCellRenderer</code> that renders list items
 * through a <code>BeanRenderer</code>.
 */
public class BeanListCellRenderer extends BeanRenderer implements ListCellRenderer {

    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    /**
     * Used for cells without focus; one static instance is shared by every renderer of this class.
     */
    private static final Border NO_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private Border focusBorder;

    public BeanListCellRenderer(BeanPropertyHelper bean) {
        super(bean);

        // Read from UIManager once, when the renderer is built, and reused for every focused cell
        // after that.
        this.focusBorder = UIManager.getBorder("Preview.focusCellHighlightBorder");
    }

    /**
     * @see ListCellRenderer#getListCellRendererComponent(JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList preview,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        setDefaultForeground(preview.getForeground());
        setSelectionForeground(preview.getSelectionForeground());
        setSelectionBackground(preview.getSelectionBackground());
        setFont(preview.getFont());

        // The border is set on each call because one renderer draws every cell, so a focus border
        // left from an earlier cell must be replaced.
        if(cellHasFocus) {
            setBorder(focusBorder);
        } else {
            setBorder(NO_BORDER);
        }

        setValue(value, isSelected);
        return getComponent();
    }
}
