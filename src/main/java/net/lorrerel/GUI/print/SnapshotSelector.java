/*
 * Lets the user pick a component of a window by pointing at it. getComponent hooks one shared
 * GlobalListener onto every component in the window's tree, and while the calling thread polls,
 * mouse movement walks up from the hovered component to a large enough panel and draws the
 * selection border on it. A click or the Enter key stores the chosen component in printComponent,
 * which ends the poll. On a JFrame, Escape is bound on the root pane and sets abort instead. When
 * the poll ends, the listeners, the Escape binding, the highlighted border and any suspended mouse
 * listeners are restored.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.groupabletable.NodeGroupableTable;

/**
 * getComponent opens a selection (highlighting)
 * loop on a given window, it can select multiple
 * components by mouse over events and return
 * a component either with mouse click or
 * press return key
 */
public class SnapshotSelector {

    /**
     * Minimum area in square pixels a JPanel needs to count as a selection target; the check is
     * strict, so a 100 by 100 panel (10000) is skipped while a 101 by 100 panel (10100) qualifies.
     */
    private static final long MIN_COMP_SIZE = 10000;
    private final Window window;
    private final GlobalListener listener;
    private final Border selectionBorder;
    /**
     * Escape on key press with no modifiers, used both to look up the root pane's existing binding
     * and to install the selector's own.
     */
    private final KeyStroke escapeKeyStroke;
    // escape detection
    private boolean abort = false;
    private Action escapeAction;
    /**
     * Key and action the root pane had bound to Escape before selection started, put back by
     * removeListener.
     */
    private Object storedActionKey;
    private Action storedEscapeAction;

    /**
     * Result of the selection, set by a click or Enter and returned by getComponent.
     */
    private Component printComponent = null;

    public SnapshotSelector(Window window) {
        this.window = window;
        listener = new GlobalListener();
        // UIManager returns null when the key is not defined, in which case the highlighted panel
        // simply loses its border.
        selectionBorder = UIManager.getBorder("SnapshotSelector.selectionBorder");
        escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                0, false);
    }

    /**
     * Blocks the calling thread, checking once per second, until a component is chosen or Escape
     * is pressed, and returns the choice, or null when aborted or when the sleep is interrupted.
     * The events that end the wait are delivered on the event dispatch thread, so calling this
     * from that thread would never see them.
     */
    protected Component getComponent() {
        addListener(window);
        try {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            while(printComponent == null && !abort) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    break; // abort print
                }
            }
            return printComponent;
        } finally {
            // Runs on every exit path, so the cursor and all listeners are restored even after an
            // abort or an exception.
            window.setCursor(Cursor.getDefaultCursor());
            reset();
        }
    }

    private void reset() {
        removeListener(window);
        listener.dispose();
    }

    /**
     * Recursively attaches the listener to comp and all its descendants. The Escape binding is
     * installed once, on the first call, and only for a JFrame; the existing binding is saved
     * first so removeListener can restore it.
     */
    private void addListener(Component comp) {
        if (comp == null) return;
        comp.addMouseMotionListener(listener);
        comp.addMouseListener(listener);
        comp.addKeyListener(listener);
        if (escapeAction == null) {

            escapeAction = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    abort = true;
                }
            };
            if (window instanceof JFrame) {
                JRootPane rootPane = ((JFrame)window).getRootPane();
                storedActionKey = rootPane.getInputMap(
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(escapeKeyStroke);
                storedEscapeAction = (storedActionKey != null) ?
                    rootPane.getActionMap().get(storedActionKey) : null;
                // The input map sends Escape to this private action key, and the action map entry
                // below links that key to escapeAction.
                rootPane.getInputMap(
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeyStroke,
                        "snapshot_selector_escape");
                rootPane.getActionMap().put("snapshot_selector_escape",
                        escapeAction);
            }
             

        }
        if (comp instanceof Container) {
            for(int i=0; i<((Container)comp).getComponentCount(); i++) {
                addListener(((Container)comp).getComponent(i));
            }
        }
    }

    /**
     * Detaches the listener from comp and its descendants and, for a JFrame, removes the Escape
     * binding and restores the saved one; the binding work repeats at each level of the recursion.
     */
    private void removeListener(Component comp) {
        if (comp == null) return;
        comp.removeMouseMotionListener(listener);
        comp.removeMouseListener(listener);
        comp.removeKeyListener(listener);
        if (escapeAction != null && (window instanceof JFrame)) {
            JRootPane rootPane = ((JFrame)window).getRootPane();
            rootPane.getInputMap(
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(escapeKeyStroke);
            rootPane.getActionMap().remove("snapshot_selector_escape");
            if (storedActionKey != null && storedEscapeAction != null) {
                rootPane.getInputMap(
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeyStroke, storedActionKey);
                rootPane.getActionMap().put(storedActionKey, storedEscapeAction);
            }
        }
        if (comp instanceof Container) {
            for(int i=0; i<((Container)comp).getComponentCount(); i++) {
                removeListener(((Container)comp).getComponent(i));
            }
        }
    }

    /**
     * One instance receives mouse, motion and key events from every component in the window and
     * holds the highlight state: currentComp is the candidate result, borderComp the component
     * wearing selectionBorder, and currentBorder the border it had before.
     */
    private class GlobalListener implements MouseListener, MouseMotionListener, KeyListener {

        private JComponent currentComp = null;
        private JComponent borderComp = null;
        private Border currentBorder = null;

        /**
         * Component whose other mouse listeners are suspended while the pointer is over it,
         * together with the listener array taken from it.
         */
        private JComponent deactivatedComp = null;
        private EventListener[] deactivatedCompListener = null;

        public GlobalListener() {
        }

        /**
         * Gives back any suspended mouse listeners and the original border of the highlighted
         * component.
         */
        public void dispose() {
            exitComp();
            if (borderComp != null)
                borderComp.setBorder(currentBorder);
        }

        public void mouseMoved(MouseEvent event) {
            // With the whole window selected (glass pane visible), moving the pointer below the
            // menu bar, or below y 20 when there is none, hides the glass pane so single
            // components can be picked again.
            if (isWindowSelected() && window instanceof JFrame) {
                JFrame frame = (JFrame)window;
                if (frame.getRootPane().getJMenuBar() != null) {
                    if (frame.getRootPane().getJMenuBar().getHeight() < event.getY()) {
                        frame.getGlassPane().setVisible(false);
                    }
                } else if (event.getY() > 20) {
                    frame.getGlassPane().setVisible(false);
                }
            }
            selectComponent(event.getComponent());
        }

        /**
         * Walks up from selComp to the nearest JPanel larger than MIN_COMP_SIZE, stopping early at
         * a Window or JViewport. For example, a label in a 50 by 50 panel inside a 300 by 200
         * panel yields the outer panel, since 2500 is not above 10000 but 60000 is.
         */
        public synchronized void selectComponent(Component selComp) {
            Component comp = selComp;
            while(comp != null && (!(comp instanceof JPanel) ||
                comp.getWidth() * comp.getHeight() <= MIN_COMP_SIZE) &&
                !(comp instanceof Window) && !(comp instanceof JViewport)) {
                comp = comp.getParent();
            }

            // Stopping at a viewport means the pointer is inside a scroll pane's view, so the
            // hovered component itself is used.
            if (comp instanceof JViewport) {
                comp = selComp;
            }

            // Hovering the viewport itself selects it, or the NodeGroupableTable it shows as its
            // first child.
            if (selComp instanceof JViewport) {
                comp = selComp;

                JViewport viewport = (JViewport)selComp;
                if (viewport.getComponentCount() > 0) {
                    Component ncomp = viewport.getComponent(0);
                    if (ncomp instanceof NodeGroupableTable) {
                        comp = ncomp;
                    }
                } else {
                    comp = selComp;
                }
            }

            // The border target comes from a second, similar walk from selComp, so it can differ
            // from the component that would be returned.
            Component bcomp = selComp;
            while(bcomp != null && (!(bcomp instanceof JPanel) ||
                bcomp.getWidth() * bcomp.getHeight() <= MIN_COMP_SIZE) &&
                !(comp instanceof Window)) {
                bcomp = bcomp.getParent();
            }

            if (comp != null) {
                // The previous highlight is undone before a new one is drawn.
                if (borderComp != null)
                    borderComp.setBorder(currentBorder);

                if (comp instanceof JComponent) {
                    currentComp = (JComponent)comp;
                } else if (comp instanceof JFrame) {
                    currentComp = (JComponent)((JFrame)comp).getGlassPane();
                    currentComp.setVisible(true);
                } else return;

                if (bcomp instanceof JComponent) {
                    borderComp = (JComponent)bcomp;
                } else if (comp instanceof JFrame) {
                    borderComp = (JComponent)((JFrame)bcomp).getGlassPane();
                    borderComp.setVisible(true);
                } else return;
                currentBorder = borderComp.getBorder();
                borderComp.setBorder(selectionBorder);
            }
        }

        public void mouseDragged(MouseEvent event) {
        }

        public void mouseClicked(MouseEvent event) {
            // Listeners are removed before the result is stored, so no later event changes the
            // highlight; the poll in getComponent then returns printComponent.
            event.consume();
            reset();
            if (isWindowSelected()) {
                printComponent = window;
            } else {
                printComponent = (currentComp != null) ? currentComp : window;
            }
        }

        public synchronized void mouseEntered(MouseEvent event) {
            // Buttons keep their own mouse listeners while hovered.
            if (event.getComponent() instanceof AbstractButton) return;
            if (event.getComponent() instanceof JComponent)
                enterComp((JComponent)event.getComponent());
        }

        public synchronized void mouseExited(MouseEvent event) {
            exitComp();
        }

        public void mousePressed(MouseEvent event) {
        }

        public void mouseReleased(MouseEvent event) {
        }

        public void keyTyped(KeyEvent event) {
            // Enter picks the same component a click would; afterwards, unless Escape aborted, the
            // selection is refreshed from the key event's source.
            if (event.getKeyChar() == '\n') {
                if (isWindowSelected()) {
                    printComponent = window;
                } else {
                    printComponent = (currentComp != null) ? currentComp : window;
                }
            }
            if (!abort) {
                selectComponent(event.getComponent());
            }
        }

        public void keyPressed(KeyEvent event) {}

        public void keyReleased(KeyEvent event) {}

        /**
         * Detaches every mouse listener of comp except this one, so a click while selecting
         * reaches only the selector; exitComp adds them back. Any earlier suspended component is
         * restored first, so at most one is suspended at a time.
         */
        private void enterComp(JComponent comp) {
            exitComp();
            deactivatedComp = comp;
            deactivatedCompListener = comp.getMouseListeners();
            for(int i=0; i<deactivatedCompListener.length; i++) {
                if (deactivatedCompListener[i] != this) {
                    comp.removeMouseListener((MouseListener)deactivatedCompListener[i]);
                }
            }
        }

        private void exitComp() {
            if (deactivatedComp == null) return;
            for(int i=0; i<deactivatedCompListener.length; i++) {
                if (deactivatedCompListener[i] != this) {
                    deactivatedComp.addMouseListener((MouseListener)deactivatedCompListener[i]);
                }
            }
            deactivatedComp = null;
        }

        private boolean isWindowSelected() {
            // A visible frame glass pane is the sign that the whole window, not a single
            // component, is selected.
            return (window instanceof JFrame) && ((JFrame)window).getGlassPane().isVisible();
        }
    }
}
