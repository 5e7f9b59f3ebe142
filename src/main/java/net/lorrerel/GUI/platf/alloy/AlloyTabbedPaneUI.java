/*
 * Paints the pages of a tabbed pane with the look's selected-tab colour. createUI registers a
 * listener on the tabbed pane and then returns the plain Alloy tabbed pane UI. Each page added
 * later is made opaque with that colour, and its existing descendants are walked and made
 * non-opaque so the page colour shows through them. Every container visited also gets a listener,
 * so components added afterwards are coloured and made transparent the same way.
 */
package net.lorrerel.GUI.platf.alloy;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.JTableHeader;

public class AlloyTabbedPaneUI extends com.incors.plaf.alloy.AlloyTabbedPaneUI {

    public static ComponentUI createUI(JComponent comp) {
        if (comp instanceof JTabbedPane)
            checkOpacity(comp);
        // The returned UI comes from the superclass factory, so this class contributes only the
        // listener.
        return com.incors.plaf.alloy.AlloyTabbedPaneUI.createUI(comp);
    }

    // checks background and opacity of tab children and tab children of children
    private static void checkOpacity(JComponent comp) {
        comp.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                Component child = e.getChild();
                child.setBackground(UIManager.getColor("TabbedPane.selected"));
                if (child instanceof JComponent)
                    ((JComponent) child).setOpaque(true);
                if (child instanceof Container) {
                    addOpacityHandler((Container) child);
                }
            }

            public void componentRemoved(ContainerEvent e) {
            }
        });
    }

    private static void addOpacityContainerListener(Container container) {
        container.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                Component child = e.getChild();
                setBackground(child);
                setOpacity(child);
                if (child instanceof Container)
                    addOpacityHandler((Container) child);
            }

            public void componentRemoved(ContainerEvent e) {
            }
        });
    }

    /**
     * Table headers and scroll bars keep their own background.
     */
    private static void setBackground(Component comp) {
        if (!(comp instanceof JTableHeader) && !(comp instanceof JScrollBar))
            comp.setBackground(UIManager.getColor("TabbedPane.selected"));
    }

    /**
     * Tables, table headers and scroll bars stay opaque; any other Swing component is cleared.
     */
    private static void setOpacity(Component comp) {
        if (comp instanceof JComponent &&
                !(comp instanceof JTable) &&
                !(comp instanceof JTableHeader) &&
                !(comp instanceof JScrollBar))
            ((JComponent) comp).setOpaque(false);
    }

    private static void addOpacityHandler(Container container) {
        Component[] comps = container.getComponents();
        for (int idx = 0; idx < comps.length; idx++) {
            Component child = comps[idx];
            // Because this is break and not continue, the first table or header ends the loop: it
            // and any later siblings are neither made transparent nor walked, though the container
            // still gets its listener below.
            if ((child instanceof JTable) || (child instanceof JTableHeader))
                // stop at a JTable or JTableHeader
                break;
            if (child instanceof Container) {
                addOpacityHandler((Container) child);
            }
            setOpacity(child);
        }
        addOpacityContainerListener(container);
    }

}
