package net.lorrerel.GUI.vcf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.vcf.event.ViewContainerListener;
import net.lorrerel.common.DebugUtilities;

/**
 * A view model for a {@link AbstractViewContainer} instance.
 *
 * @see View
 * @see AbstractViewContainer
 *
 */
public class ViewContainerModel {

    /**
     * Model order of views; the indices in fired events refer to this list.
     */
    private List<View> views = new ArrayList<View>();
    private ViewPropertyListener viewListener = new ViewPropertyListener();
    private ViewContainerSupport eventSupport = new ViewContainerSupport(this);
    private View selectedView = null;
    private AbstractViewContainer container;

    /**
     * Return the amount of registered views, which can differ
     * from the current visible views.
     *
     * @return number of registered views
     */
    public int getViewCount() {
        DebugUtilities.assertIsGuiThread();
        return this.views.size();
    }

    void setViewContainer(AbstractViewContainer container) {
        DebugUtilities.assertIsGuiThread();
        if (this.container != container) {
            this.container = container;
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Selects the given view, or clears the selection if the view is null.
     * A view which is not visible is not selected.
     *
     * @param view view to select, may be null
     */
    public void setSelectedView(View view) {
        DebugUtilities.assertIsGuiThread();
        
        // Selecting the current view again fires nothing. An invisible view is refused without
        // changing the existing selection.
        if (view != this.selectedView) {
            int index = -1;
            if (view != null) {
                // If the view want to be selected and its not visible,
                // then ignore the selection.
                if (!view.isViewVisible()) {
                    return;
                }

                index = getModelIndex(view);
            }
            // The old view is cleared before the new one is marked, so at no point are two views
            // selected.
            if (this.selectedView != null) {
                this.selectedView.setViewIsSelected(false);
            }
            this.selectedView = view;

            if (this.selectedView != null) {
                this.selectedView.setViewIsSelected(true);

                eventSupport.fireViewSelected(view, index);

            } else {
                eventSupport.fireViewSelected(null, -1);
            }
        }
    }

    public void addView(View view) {
        addViewAt(view, this.getViewCount());
    }

    public void addViewAt(View view, int index) {
        DebugUtilities.assertIsGuiThread();
        if (view == null) {
            throw new NullPointerException("view");
        }
        if (view.isViewDestroyed()) {
            throw new IllegalArgumentException("View is already destroyed.");
        }

        // Throws IndexOutOfBoundsException if index is outside 0 to getViewCount().
        this.views.add(index, view);
        // The container is installed before the listener is attached and before the add event, so
        // listeners already see a view that is fully registered.
        view.setViewContainer(container);
        view.addPropertyChangeListener(viewListener);
        eventSupport.fireViewAdded(view, index);

        // Select the first added view
        if (this.selectedView == null) {
            this.setSelectedView(view);
        }
    }

    /**
     * View will be destroyed.
     */
    public boolean removeView(View view) {
        return removeView(view, true);
    }

    public boolean removeView(View view, boolean destroyView) {
        DebugUtilities.assertIsGuiThread();
        int index = getModelIndex(view);
        if (index > -1) {
            this.removeViewAt(index, destroyView);
            return true;
        }
        return false;
    }

    public void removeViewAt(int index) {
        removeViewAt(index, true);
    }

    public void removeViewAt(int index, boolean destroyView) {
        DebugUtilities.assertIsGuiThread();
        // The listener is detached before the selection is updated, so changes made during
        // reselection do not come back to this model.
        View view = views.remove(index);
        view.setViewContainer(null);
        view.removePropertyChangeListener(viewListener);
        this.eventSupport.fireViewRemoved(view, index);
        // If the removed view was selected, selection moves to the first remaining visible view,
        // or is cleared.
        this.updateSelection(view);

        if (destroyView) {
            view.destroyView();
        }
    }

    public void removeAll(boolean destroyViews) {
        // Removal goes from last to first so the remaining indices stay valid while the loop runs.
        for (int i = getViewCount() - 1; i >= 0; i--) {
            removeViewAt(i, destroyViews);
        }
    }

    private void updateSelection(View view) {
        DebugUtilities.assertIsGuiThread();

        if (view == this.getSelectedView()) {
            List<View> views = this.getVisibleViews();
            if (views.size() > 0) {
                this.setSelectedView(views.get(0));
            } else {
                this.setSelectedView(null);
            }
        }
    }

    /**
     * @param index
     * @return view at index, not null
     * @throws IndexOutOfBoundsException if index ist out of range
     */
    public View getView(int index) {
        DebugUtilities.assertIsGuiThread();
        return views.get(index);
    }

    /**
     * Return a list of visible views.
     *
     * @return list of visible views, not null.
     */
    public List<View> getVisibleViews() {
        DebugUtilities.assertIsGuiThread();
        ArrayList<View> list = new ArrayList<View>(getViewCount());
        for (int i = 0; i < this.getViewCount(); i++) {
            View view = getView(i);
            if (view.isViewVisible()) {
                list.add(view);
            }
        }
        return list;
    }

    /**
     * Returns a list with all views, including views
     * which are currently marked as invisible!
     *
     * @return list with all views, not null.
     */
    public List<View> getAllViews() {
        // A read-only live view of the model list; it reflects later adds and removes.
        return Collections.unmodifiableList(views);
    }

    public boolean containsView(View view) {
        DebugUtilities.assertIsGuiThread();
        if (view == null) {
            throw new NullPointerException("view");
        }
        return this.views.contains(view);
    }

    /**
     * Return the model index of the given view. If
     * the view is not a view of the container,
     * then -1 is returned.
     *
     * @param view
     * @return model index
     */
    public int getModelIndex(View view) {
        DebugUtilities.assertIsGuiThread();
        return this.views.indexOf(view);
    }

    /**
     * Destroy all views for this container model. Views destroyed
     * one by one from begining to end of the list.
     *
     * @see View#destroyView()
     */
    public void destroyViews() {
        DebugUtilities.assertIsGuiThread();
        // Views stay in the model afterwards; only their destroyed flag is set.
        for (View view : views) {
            view.destroyView();
        }
    }

    public void addViewContainerListener(ViewContainerListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        eventSupport.addViewContainerListener(listener);
    }

    public void removeViewContainerListener(ViewContainerListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        eventSupport.removeViewContainerListener(listener);
    }

    class ViewPropertyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            View view = (View) evt.getSource();
            String name = evt.getPropertyName();

            // Any property change on an invisible selected view moves selection to the first
            // visible view, or clears it.
            if (!view.isViewVisible()) {
                if (getSelectedView() == view) {
                    // Update the selection
                    List<View> views = getVisibleViews();
                    if (views.size() > 0) {
                        setSelectedView(views.get(0));
                    } else {
                        setSelectedView(null);
                    }
                }
            }

            if (name.equals(View.VIEW_VISIBLE_PROPERTY)) {
                eventSupport.fireViewVisiblity(view, getModelIndex(view));
            }
        }
    }
}
