/*
 * Static Swing helpers whose settings come from UIManager keys read once when the class is
 * initialized: two modifier masks that classify selection clicks, and a key stroke for a
 * per-component "defaultAction". The same masks feed the tree mouse handler, which on a plain left
 * click reduces a multi-row selection to the clicked row. Tree "value adjusting" calls pass
 * through only when the selection model is a ValueAdjustingSelectionModel.
 * installDefaultKeyboardActions registers a window-wide "showPopup" action that opens a popup for
 * whichever component holds the keyboard focus.
 */
package net.lorrerel.GUI.platf;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.NodeComponent;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.tree.ValueAdjustingSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Utility methods for various Common tasks that have to be performed per-default.
 *
 */
public class UIUtilities {

    /** Deny creation of utilities */
    private UIUtilities() {
    }

    /** Modifier masks for selecting with the mouse */
    private static final int singleIntervalModifier =
                                ((Integer)UIManager.get("MouseEvent.singleIntervalSelection")).intValue();

    private static final int multipleIntervalModifier =
                                ((Integer)UIManager.get("MouseEvent.multipleIntervalSelection")).intValue();


    /**
     * Bound to "defaultAction" by setDefaultKeyBoardAction, so every component gets the same key.
     */
    private static final KeyStroke DEFAULT_ACTION_KEY_STROKE =
                                ((KeyStroke)UIManager.get("NodeComponent.DefaultKeyboardAction.Key"));

    /**
     * Skips the entry silently if any argument is null, e.g. when UIManager defines no accelerator
     * for "showPopup".
     */
    private static void addKeyBinding(InputMap map, KeyStroke ks, @NonNls String name) {
        if((map != null) && (ks != null) && (name != null)) {
            map.put(ks, name);
        }
    }

    private static void addAction(ActionMap map, @NonNls String name, Action a) {
        if((map != null) && (name != null) && (a != null)) {
            map.put(name, a);
        }
    }

    /**
     * Returns null when nothing is registered under "defaultAction" in this map or its parent.
     */
    public static Action getDefaultKeyBoardAction(JComponent comp) {
        ActionMap actionMap = comp.getActionMap();
        return actionMap.get("defaultAction");
    }

    public static void setDefaultKeyBoardAction(JComponent comp, Action action) {
        ActionMap actionMap = comp.getActionMap();
        InputMap inputMap = comp.getInputMap();
        if(action != null) {
            actionMap.put("defaultAction", action);
            // getInputMap() is the WHEN_FOCUSED map, so the key fires the action only while comp
            // has the focus.
            inputMap.put(DEFAULT_ACTION_KEY_STROKE, "defaultAction");
        }
        else {
            // Only the ActionMap entry is removed; the InputMap binding of the key stroke stays.
            actionMap.remove("defaultAction");
        }
    }

    public static boolean isToggleSelectionEvent(MouseEvent e) {
	    return (isToggleSelectionModifieres(e.getModifiers()));
    }

    public static boolean isMultiSelectEvent(MouseEvent e) {
	    return (isMultiSelectModifieres(e.getModifiers()));
    }

    /**
     * True when any bit of the multiple-interval mask is set, e.g. mask 2 and modifiers 3 give 3 &
     * 2 = 2, so true.
     */
    public static boolean isToggleSelectionModifieres(int modifieres) {
	    return (modifieres & multipleIntervalModifier) != 0;
    }

    /**
     * Tests the single-interval mask in the same bitwise way as the toggle check.
     */
    public static boolean isMultiSelectModifieres(int modifieres) {
	    return (modifieres & singleIntervalModifier) != 0;
    }

    public static boolean getValueIsAdjusting(JTree tree) {
        // Only a ValueAdjustingSelectionModel can report adjusting values
        TreeSelectionModel model = tree.getSelectionModel();
        // Any other selection model reports false.
        return model instanceof ValueAdjustingSelectionModel &&
                            ((ValueAdjustingSelectionModel)model).getValueIsAdjusting();
    }

    public static void setValueIsAdjusting(JTree tree, boolean isAdjusting) {
        TreeSelectionModel model = tree.getSelectionModel();
        // For any other selection model the call does nothing.
        if (model instanceof ValueAdjustingSelectionModel) {
            ((ValueAdjustingSelectionModel)model).setValueIsAdjusting(isAdjusting);
        }
    }

    public static MouseInputListener createTreeMouseInputHandler(JTree tree) {
        if(tree==null) {
            throw new NullPointerException();
        }
        // The check above runs first, so no handler is ever built around a null tree.
        return new TreeMouseHandler(tree);
    }

    /**
     * install (set) bindings to set up the default keyboard key bindings.
     * This sets up the bindings in the JRootPane's WHEN_IN_FOCUSED_WINDOW's
     * InputMap, and the default ActionMap.
     */
    public static void installDefaultKeyboardActions(JRootPane root) {
        InputMap map = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = root.getActionMap();
        if(map == null) {
            map = new ComponentInputMap(root);
        }
        if(actionMap == null) {
            actionMap = new ActionMap();
        }
        // The binding goes into the WHEN_IN_FOCUSED_WINDOW map, so the key works anywhere in the
        // window.
        addAction(actionMap, "showPopup", new ShowPopupAction());
        addKeyBinding(map, (KeyStroke)UIManager.get("ShowPopupAction.acceleratorKey"), "showPopup");
    }

    public static void uninstallDefaultKeyboardActions(JRootPane root) {
        // Expects both maps to be non-null when called.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove((KeyStroke)UIManager.get("ShowPopupAction.acceleratorKey"));
        root.getActionMap().remove("showPopup");
    }

    static class TreeMouseHandler extends MouseInputAdapter {

        private JTree tree;

        /**
         * Reset on every press and release, so only a drag between them suppresses the release
         * handling.
         */
        boolean mouseDragged = false;

        /**
         * isPopupTrigger may be true on press or on release depending on the platform, so the
         * press value is kept and checked with the release one.
         */
        private boolean popupTriggerOnPress;

        public TreeMouseHandler(JTree tree) {
            this.tree = tree;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            mouseDragged = false;
            popupTriggerOnPress = e.isPopupTrigger();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            mouseDragged = true;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if(!mouseDragged) {
                if(handleMouseReleased(e)) {
                    // getRowForLocation returns -1 when the point is not over a row.
                    int row = tree.getRowForLocation(e.getX(), e.getY());
                    if(row != -1) {
                        // A plain click on a selected row reduces the
                        // selection to that row.
                        if(tree.isRowSelected(row)) {
                            tree.setSelectionRow(row);
                        }
                    }
                }
            }
            mouseDragged = false;
        }

        /**
         * True only for an unconsumed single left click on an enabled tree, with neither selection
         * modifier and no popup trigger at press or release.
         */
        private boolean handleMouseReleased(MouseEvent e) {
            return tree.isEnabled() && !(e.isConsumed())
                    && (e.getClickCount() == 1) && !UIUtilities.isMultiSelectEvent(e)
                    && !UIUtilities.isToggleSelectionEvent(e)
                    && !e.isPopupTrigger() && SwingUtilities.isLeftMouseButton(e)
                    // only when the press was no popup trigger
                    && !popupTriggerOnPress;
        }

        /**
         * Overridden empty, so mouse motion is ignored.
         */
        @Override
        public void mouseMoved(MouseEvent event) {
        }
    }

    private static class ShowPopupAction extends AbstractAction {

        public ShowPopupAction() {
            putValue(AbstractAction.NAME, "Open Popup Menu");
        }

        public void actionPerformed(ActionEvent e) {
	        // With no focus owner there is nothing to show a popup for.
	        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	        if (c == null) {
		        return;
	        }
            // Simulate a mouse event here
            MouseEvent event = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, e.getWhen(),
                                                        0, 0, 0, 1, true);
	        // The synthetic click sits at (0,0) of c, with click count 1 and the popup-trigger
	        // flag set; a NodeComponent gets its popup from the menu factory, and any other
	        // component receives the event so its own listeners can react.
	        if (c instanceof NodeComponent) {
		        ActionManager.getMenuFactory().showPopupMenu(event,
                            ((NodeComponent)c).getPopupBuilder());
	        }
	        else {
		        c.dispatchEvent(event);
	        }
        }
    }
}
