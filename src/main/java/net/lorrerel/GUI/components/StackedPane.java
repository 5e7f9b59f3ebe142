package net.lorrerel.GUI.components;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import net.lorrerel.GUI.util.SwingTask;

/**
 * Panel that stacks its <code>Helper</code> children on top of each other and
 * shows only the topmost visible one.
 */
public class StackedPane extends JPanel {

    /** Class constructor. */
    public StackedPane() {
        super();
        // The pane keeps its own OverlayLayout; the call goes to super because the overridden
        // setLayout below discards every manager.
        super.setLayout(new OverlayLayout(this));
        setOpaque(false);
    }

    /**
     * Ignores the layout manager.
     * @param lmgr Layout manager.
     */
    public void setLayout(final LayoutManager lmgr) {
        // Ignored so that no caller can replace the OverlayLayout set in the constructor, which is
        // what stacks the helpers on top of each other.
        return;
    }

    /**
     * Only add instances of <code>Helper</code> to this instance.
     * @param c The component to add.
     * @param constraints Object instance to associate with the component.
     * @param i Index of component in the internal list.
     */
    protected void addImpl(final Component c, final Object constraints, final int i) {
        // Every child must be a Helper: remove and updateVisibility cast each child to Helper and
        // read its component 0 without checking.
        if (!(c instanceof Helper)) {
            throw new IllegalArgumentException("Added child must be of type StackedPane.Helper");
        }
        super.addImpl(c, constraints, i);
        updateVisibility();
    }

    /**
     * Makes sure that the whole component that was added to the helper will be removed.
     * @param c The component to remove.
     */
    public void remove(final Component c) {
        // Callers pass the wrapped component; if it matches a helper's child, that helper is
        // removed instead. Otherwise the argument itself is handed to super unchanged.
        Component removeC = c;
        for (int i = getComponentCount() - 1; i >= 0; --i) {
            final Helper helper = (Helper) getComponent(i);
            final Component wrapped = helper.getComponent(0);
            if (c == wrapped) {
                removeC = helper;
                break;
            }
        }
        super.remove(removeC);
    }

    /**
     * Makes the visible component to the last component if the removed component was the visible one.
     * @param i The index of component to remove
     */
    public void remove(final int i) {
        // Removing by index may drop the shown helper, so visibility is recomputed afterwards.
        super.remove(i);
        updateVisibility();
    }

    /** Updates the visbility of the components; The last component is set visible, the rest invisible. */
    private void updateVisibility() {
        // Walks from the last child down. The first helper whose wrapped component is visible
        // becomes the shown one and all other helpers are hidden, whether or not that helper
        // was already shown.
        Component prev = null;
        boolean found = false;
        for (int i = getComponentCount() - 1; i >= 0; --i) {
            final Helper helper = (Helper) super.getComponent(i);
            final Component c = helper.getComponent(0);
            // prev is set only when a helper is newly shown, so invalidate runs only when the
            // shown helper changed.
            if (c.isVisible() && !found) {
                if (!helper.isVisible()) {
                    prev = c;
                    found = true;
                    helper.setVisible(true);
                } else {
                    found = true;
                }
            } else {
                helper.setVisible(false);
            }
        }
        if (prev != null) {
            invalidate();
        }
    }

    /**
     * Helper class for StackedPane, supposed to be used as child.
     * 
     * Helper has the following properties:
     * <ul>
     * <li><b>visible</b> Set if the only child is visible and it is to be displayed</li>
     * </ul>
     *
     */
    public static class Helper extends JComponent {

        /**
         * Constructor wrapping the component.
         * @param c Component that is to be drawn between the next update. 
         */
        public Helper(final Component c) {
            super();
            init(c);
    
        }

        /**
         * Constructor with visibility.
         * @param c Component that is to be drawn between the next update.
         * @param visibility If <code>true</code> the child will be drawn.
         */
        public Helper(final Component c, final boolean visibility) {
            super();
            init(c);
            setVisible(visibility);
            c.setVisible(visibility);
        }

        /**
         * Initialises the helper with the component.
         * @param c Component that is to be drawn between the next update.
         */
        private void init(final Component c) {
            // A 1x1 grid makes the single child fill the helper.
            setLayout(new GridLayout(1, 1));
            setOpaque(false);
            add(c);
        }

        /**
         * Throws an exception if more than 1 elements are added to the helper.
         * @param c The component to add. Must be the only child.
         * @param constraints
         * @param i index
         */
        protected void addImpl(final Component c, final Object constraints, final int i) {
            // A helper holds exactly one child; StackedPane reads it as component 0.
            if (getComponentCount() == 1) {
                throw new IllegalArgumentException("StackedPane.Helper must only have one child.");
            }
            super.addImpl(c, constraints, i);
        }


        /** Removes nothing. */
        public void remove(final Component c) {
            // Removing the child directly is ignored so a helper never ends up empty, since
            // StackedPane reads component 0 of every helper.
            return; // Do nothing.
        }

        /** Does nothing. Only remove from parent to remove the child. */
        public void removeAll() {
            return; // Do nothing
        }

        /**
         * Inform the parent to update the visibility of the children.
         */
        public void invalidate() {
            // Visibility is recomputed later on the queue, because the parent may still be
            // mid-change; the parent is checked again when the task runs in case the helper was
            // removed before then.
            if (getParent() instanceof StackedPane) {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        if (getParent() != null) {
                            ((StackedPane) getParent()).updateVisibility();
                        }
                    }
                    
                });
            }
            super.invalidate();
        }


    }
}
