/*
 * Stacks its visible components vertically, with a JSplitPane divider between each pair, and
 * rebuilds that stack when the set of visible components changes. Every add overload leads to
 * add(Component), which records the component, listens to it and calls revalidate. revalidate goes
 * through revalidateLayout, which tears down and rebuilds the nested split panes only while
 * rebuilding is enabled and the dirty flag is set. The listener callbacks set that flag on hide
 * and show, remember sizes across a hide, and copy live sizes into preferred sizes so dividers
 * return where they were.
 */
package com.dratetro.application;

import com.dratetro.application.event.MediaSelectionMgr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.SwingTask;

class VerticalMultiSplitPane extends JPanel implements ComponentListener {
    /**
     * Every registered component in first-add order, hidden ones included; the stacking order
     * follows this list.
     */
    private List<Component> list = new ArrayList<Component>();
    /**
     * Size each component had when it was hidden, consumed by componentShown to restore its
     * height.
     */
    private final Map<Component, Dimension> map = new HashMap<Component, Dimension>();
    /**
     * When false, revalidate skips the rebuild but leaves isDirty set, so the next revalidate
     * after re-enabling performs it.
     */
    private boolean revalidate = true;
    /**
     * Set when the visible set may differ from the current split-pane tree; it is cleared only
     * after a rebuild completes, so an exception out of the rebuild leaves it set for a retry.
     */
    private boolean isDirty = false;

    public VerticalMultiSplitPane() {
        super(new BorderLayout());
    }

    @Override
    public Component add(Component comp) {
        // Adding an already registered component does nothing, so it never gets a second listener
        // or a second slot.
        if (!list.contains(comp)) {
            //if the component to added is visible, set isDirty true to do the layout calculation,
            //otherwise keep any calculation that is still pending
            isDirty = isDirty || comp.isVisible();
            comp.addComponentListener(this);
            list.add(comp);
            revalidate();
        }
        return comp;
    }

    public boolean isRevalidate() {
        return revalidate;
    }

    public void setRevalidate(boolean revalidate) {
        this.revalidate = revalidate;
    }

    /**
     * Swing's own revalidate calls also pass through here, so the tree is rebuilt on the next
     * revalidation after a change.
     */
    @Override
    public void revalidate() {
        revalidateLayout();
        super.revalidate();
    }

    /** Forces revalidation of the size matrix of the split pane when it may be inconsistent with previously defined rules
     *
     */
    public void forceRevalidateLayout(){
        isDirty = true;
        revalidateLayout();
        super.revalidate();
    }

    private void revalidateLayout() {
        if (isRevalidate() && isDirty) {
            try {
                // Both selection managers are marked as adjusting while components are removed and
                // re-parented; the reset is handed to SwingTask.invokeLater in the finally block,
                // so it is scheduled even if the rebuild throws.
                MediaSelectionMgr.getInstance().setSelectionAdjusting(true);
                SelectionManager.getInstance().setValueIsAdjusting(true);

                if (list != null) {
                    List<Component> visible = getVisibleComponents();
                    // The focus owner is captured before removeAll because removing it from the
                    // hierarchy drops focus; focus is requested again only if the owner was inside
                    // this pane.
                    Component comp = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    boolean setFocus = comp !=null && SwingUtilities.isDescendingFrom(comp, this);

                    super.removeAll();
                    layout(visible);
                    if (setFocus) {
                        comp.requestFocus();
                    }
                }
            } finally {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        SelectionManager.getInstance().setValueIsAdjusting(false);
                        MediaSelectionMgr.getInstance().setSelectionAdjusting(false);
                    }
                });
            }
            isDirty = false;
        }
    }

    public List<Component> getVisibleComponents() {
        List<Component> visible = new ArrayList<Component>();
        for (Component comp : list) {
            if (comp.isVisible()) {
                visible.add(comp);
            }
        }
        return visible;
    }

    /**
     * One visible component is added directly and null is returned; with none the panel stays
     * empty. For A, B, C the first pane holds A on top and a second pane below, which holds B on
     * top and C at the bottom, so n components use n-1 nested panes.
     */
    private JSplitPane layout(List<Component> visible) {
        JSplitPane root = null;
        if (visible.size() == 1) {
            super.add(visible.get(0));
        } else if (visible.size() > 1) {
            int minus = 0;
            root = createSP(getName() + "Splitter_" + 0);
            JSplitPane current = root;
            for (int i = 0; i < visible.size(); i++) {
                Component comp = visible.get(i);
                current.setTopComponent(comp);
                // Each divider starts at the component's preferred height, which componentResized
                // keeps equal to its last visible size.
                current.setDividerLocation(comp.getPreferredSize().height - minus);
                if (i != visible.size() - 2) {
                    JSplitPane sp = createSP(getName() + "Splitter_" + (i + 1));
                    current.setBottomComponent(sp);
                    current = sp;
                } else {
                    Component lastComp = visible.get(i + 1);
                    current.setBottomComponent(lastComp);
                    // When the last pane already has a height, its divider is kept at least 10
                    // pixels above the bottom: height 300 with the divider at 295 moves it to 290.
                    if (current.getSize().height > 0
                            && current.getSize().height - current.getDividerLocation() < 10) {
                        current.setDividerLocation(current.getSize().height - 10);
                    }
                    break;
                }
            }
            super.add(root);
        }
        return root;
    }

    private JSplitPane createSP(String name) {
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 0.5 shares gained or lost height equally between the top and bottom
        // sides.
        sp.setResizeWeight(0.5);
        sp.setContinuousLayout(true);
        sp.setName(name);
        return sp;
    }

    @Override
    public void add(Component comp, Object constraints) {
        // Constraints and indexes in these overloads are ignored; position comes only from the
        // order of first add.
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        add(comp);
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        add(comp);
    }

    @Override
    public Component add(Component comp, int index) {
        return add(comp);
    }

    @Override
    public Component add(String name, Component comp) {
        return add(comp);
    }

    /**
     * Hiding records the current size before revalidating, so a later show can lay the component
     * out at that height.
     */
    public void componentHidden(ComponentEvent e) {
        isDirty = true;
        map.put(e.getComponent(), e.getComponent().getSize());
        revalidate();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
        // Only visible components are tracked, so a hidden component keeps the preferred size from
        // its last visible layout.
        if(e.getComponent().isVisible()){
            e.getComponent().setPreferredSize(e.getComponent().getSize());
        }
    }

    public void componentShown(ComponentEvent e) {
        // The stored hide-time size is the preferred size only during revalidate and is then
        // rolled back: hidden at height 200 with preferred 150, the component is laid out at 200
        // and its preferred size returns to 150, or is cleared if none had been set.
        Dimension dim = map.remove(e.getComponent());
        isDirty = true;
        Dimension size = null;
        boolean isSet = false;
        if (dim != null) {
            isSet = e.getComponent().isPreferredSizeSet();
            size = e.getComponent().getPreferredSize();
            e.getComponent().setPreferredSize(dim);
        }
        revalidate();
        if( size != null){
            if(isSet){
                e.getComponent().setPreferredSize(size);
            }else{
                e.getComponent().setPreferredSize(null);
            }
        }

    }

}
