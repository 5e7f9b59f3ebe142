/*
 * Tree UI with four changes. It replaces a plain DefaultTreeSelectionModel with
 * ExtendedTreeSelectionModel. It delegates toggle and multi-select tests to UIUtilities and adds
 * an extra mouse handler from UIUtilities. It stops a plain click on an already selected row from
 * resetting the selection. Its inner mouse handler sets the tree's value-is-adjusting flag on
 * press over a row, clears it on release, and restores the anchor path that existed before the
 * release.
 */
package net.lorrerel.GUI.platf.basic;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.tree.ExtendedTreeSelectionModel;

/**
 * <p>
 * TreeUI implementation.
 * </p><p>
 * Class replaces the {@link javax.swing.tree.DefaultTreeSelectionModel DefaultTreeSelectionModel} with the
 * {@link net.lorrerel.GUI.tree.ExtendedTreeSelectionModel ExtendedTreeSelectionModel}.
 * </p>
 */
public class BasicTreeUI extends javax.swing.plaf.basic.BasicTreeUI {
    
    /**
     * Extra listener added in installListeners and removed in uninstallListeners; null until
     * listeners are installed.
     */
    private MouseInputListener mouseHandler;
    
    public static ComponentUI createUI(JComponent c) {
        return new BasicTreeUI();
    }
    
    protected void installDefaults() {
        super.installDefaults();
        TreeSelectionModel model = tree.getSelectionModel();
        // Exact class comparison, so subclasses of DefaultTreeSelectionModel and any other model
        // the application set are left in place.
        if (model.getClass() == DefaultTreeSelectionModel.class) {
            tree.setSelectionModel(new ExtendedTreeSelectionModel());
        }
    }
    
    protected void installListeners() {
        super.installListeners();
        this.mouseHandler = UIUtilities.createTreeMouseInputHandler(tree);
        tree.addMouseListener(this.mouseHandler);
        tree.addMouseMotionListener(this.mouseHandler);
    }
    
    protected void uninstallListeners() {
        // Guards the case where listeners are uninstalled without having been installed.
        if (this.mouseHandler != null) {
            tree.removeMouseListener(mouseHandler);
            tree.removeMouseMotionListener(mouseHandler);
        }
        super.uninstallListeners();
    }
    
    protected boolean isToggleSelectionEvent(MouseEvent e) {
        return UIUtilities.isToggleSelectionEvent(e);
    }
    
    protected boolean isMultiSelectEvent(MouseEvent e) {
        return UIUtilities.isMultiSelectEvent(e);
    }
    
    protected void selectPathForEvent(TreePath path, MouseEvent e) {
        // A plain click on an already selected path keeps the current selection
        if ((tree.getToggleClickCount() == e.getClickCount()) || isToggleSelectionEvent(e) || isMultiSelectEvent(e) || !tree.getSelectionModel().isPathSelected(path)) {
            // Example with a toggle click count of 2: a single unmodified click on a selected row
            // skips this call and leaves the selection unchanged, while a double-click on that row
            // still reaches it.
            super.selectPathForEvent(path, e);
        }
    }
    
    protected MouseListener createMouseListener() {
        return new ExtendedMouseHandler();
    }
    
    class ExtendedMouseHandler extends BasicTreeUI.MouseHandler {
        
        ExtendedMouseHandler() {
            super();
        }
        
        public void mouseReleased(MouseEvent e) {
            // Captured before delegating so the anchor seen before the release can be put back
            // afterward.
            TreePath anchor = tree.getAnchorSelectionPath();
            super.mouseReleased(e);
            // Clears the flag set in mousePressed; this runs on every release, including releases
            // whose press did not set it.
            UIUtilities.setValueIsAdjusting(tree, false);
            if (anchor != null) {
                // Restore the anchor that was set before the release
                tree.setAnchorSelectionPath(anchor);
            }
        }
        
        public void mousePressed(MouseEvent e) {
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            // The flag is set only for unconsumed presses over a row, and before super, so the
            // selection changes made by the base press handling happen while it is true.
            if (!e.isConsumed() && path != null) {
                UIUtilities.setValueIsAdjusting(tree, true);
            }
            super.mousePressed(e);
        }
    }
}
