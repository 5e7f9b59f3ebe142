/*
 * Keeps shared ActionDelegates bound to the actions of the view that currently holds keyboard
 * focus. A global focus-owner listener finds the selected view of the nearest view container above
 * the focus owner. On change it rebuilds a merged ActionMap from that view and the selected views
 * of enclosing containers. It then rebinds every registered delegate by key. Register and
 * unregister calls must come from the GUI thread.
 */
package net.lorrerel.GUI.vcf.action;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultFocusManager;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Lists;

class ViewActionManager {

    /**
     * Delegates compare by identity, so each one is tracked until the same instance is
     * unregistered.
     */
    private final Set<ActionDelegate> delegates = new HashSet<ActionDelegate>();

    private final PropertyChangeListener focusListener = new GlobalFocusListener();

    private View focusedView;

    /**
     * Created when the class loads, which also attaches the focus listener for the life of the
     * application.
     */
    private static ViewActionManager INSTANCE = new ViewActionManager();

    public static ViewActionManager getInstance() {
        return INSTANCE;
    }

    private ViewActionManager() {
        DefaultFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusListener);
    }

    /**
     * A newly registered delegate stays unbound until the next focus change triggers
     * updateActionDelegates.
     */
    public void registerDelegate(ActionDelegate delegate) {
        DebugUtilities.assertIsGuiThread();
        delegates.add(delegate);
    }

    public void unregisterDelegate(ActionDelegate delegate) {
        DebugUtilities.assertIsGuiThread();
        delegates.remove(delegate);
    }

    private View getFocusedView() {
        return focusedView;
    }

    private void setFocusedView(View focusedView) {
        // A null view is ignored, so when focus moves outside any view container the last focused
        // view and its bindings are kept.
        if (focusedView != null && this.focusedView != focusedView) {
            this.focusedView = focusedView;
            updateActionDelegates();
        }
    }

    private void updateActionDelegates() {
        // Every delegate is cleared first, so a key the new view does not provide leaves its
        // delegate unbound and disabled.
        for (ActionDelegate delegate : delegates) {
            delegate.setAction(null);
        }

        ActionMap map = getActionMap();

        if (map != null) {
            for (ActionDelegate delegate : delegates) {
                // Lookup uses the ActionKey object itself as the map key, matching the keys views
                // put in their ActionMaps.
                Action action = map.get(delegate.getActionKey());
                if (action != null) {
                    delegate.setAction(action);
                }
            }
        }
    }

    private ActionMap getActionMap() {
        return getFocusedView() != null ? buildActionMap() : null;
    }

    private ActionMap buildActionMap() {
        // Filled innermost first, one selected view per enclosing AbstractViewContainer;
        // containers without a selected view add nothing.
        final List<View> views = Lists.newArrayList();
        VCFUtilities.walkUp(getFocusedView(), new VCFUtilities.ComponentVisitor() {
            public void visitComponent(Component comp) throws VCFUtilities.WalkHierarchyInterruptException {
                if (comp instanceof AbstractViewContainer) {
                    View view = ((AbstractViewContainer) comp).getSelectedView();
                    if (view != null) {
                        views.add(view);
                    }
                }
            }
        });

        // outermost first, so actions of inner views override those of outer ones
        Collections.reverse(views);

        // Later puts replace earlier ones, so if an outer view maps key K to action A and an inner
        // view maps K to B, the merged map holds B.
        ActionMap map = new ActionMap();
        for (View view : views) {
            ActionMap viewMap = view.getActionMap();
            if (viewMap != null) {
                // allKeys includes keys from the view map's parent ActionMap, and it can return
                // null for an empty map.
                Object[] keys = viewMap.allKeys();
                if (keys != null) {
                    for (Object key : keys) {
                        map.put(key, viewMap.get(key));
                    }
                }
            }
        }
        return map;
    }

    private void updateFocusedView() {
        // The focus owner may be null, for example while no window of this application has focus;
        // that resolves to a null view and is then ignored.
        Component comp = DefaultFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        View view = null;
        if (comp != null) {
            AbstractViewContainer container = VCFUtilities.getViewContainerAncestor(comp);
            if (container != null) {
                view = container.getSelectedView();
            }
        }
        setFocusedView(view);
    }

    private class GlobalFocusListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Other focus manager properties, such as the focused window, are ignored.
            if (evt.getPropertyName().equals("focusOwner")) {
                updateFocusedView();
            }
        }

    }

}
