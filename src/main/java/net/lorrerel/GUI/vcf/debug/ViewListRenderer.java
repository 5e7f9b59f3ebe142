/*
 * Draws each list entry as the view's name. Unselected rows are black for visible views and light
 * gray for hidden ones. Rows for the container's selected view are bold.
 */
package net.lorrerel.GUI.vcf.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.lorrerel.GUI.vcf.View;

public class ViewListRenderer extends DefaultListCellRenderer {

    public ViewListRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        View view = (View) value;
        // The name, not the View, is passed to the superclass, so the label shows the view name
        // rather than the object's toString.
        super.getListCellRendererComponent(list, view.getViewName(), index, isSelected, cellHasFocus);
        
        // Selected rows keep the selection foreground set by the superclass, so hidden views are
        // not grayed while highlighted.
        if (!isSelected) {
            if (view.isViewVisible()) {
                setForeground(Color.BLACK);
            } else {
                setForeground(Color.LIGHT_GRAY);
            }
        }

        // The style is set on every call because the renderer component is reused for all rows;
        // otherwise a bold font would carry over to the next row.
        Font f = getFont();
        if (view.isViewSelected()) {
            setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        } else {
            setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
        }

        return this;
    }

}
