package net.lorrerel.GUI.vcf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.vcf.action.ActionKey;
import net.lorrerel.GUI.vcf.event.ViewEvent;
import net.lorrerel.GUI.vcf.event.ViewStateListener;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.DebugUtilities;

/**
 * Class {@code View} provides a panel implementation. A view can be added to
 * and removed from an {@link AbstractViewContainer},
 * see also {@link net.lorrerel.GUI.vcf.ViewContainerModel}.
 * <p/>
 * A view has a view name, view icon, selection state, visibility and an
 * optional header component.
 * <p/>
 * A view provides a content pane, which can be used to add components:
 * {@code getContentPane().add(component)}.
 */
public class View
        extends JPanel {
    /**
     * Key under which the close action is kept in this panel's ActionMap.
     */
    public final static net.lorrerel.GUI.vcf.action.ActionKey CLOSE_ACTION_KEY = ActionKey.valueOf("closeView");
    public final static net.lorrerel.GUI.vcf.action.ActionKey HIDE_ACTION_KEY = ActionKey.valueOf("hideAction");

    private SelectableAction pinAction;
    /**
     * Logical view visibility, separate from Swing's component visibility; the container model
     * uses it to decide selection.
     */
    private boolean visible = true;
    private boolean destroyed = false;
    private boolean selected = false;
    private final JComponent contentPane;
    private AbstractViewContainer container;
    private Component focusComp;
    private JComponent headerComp;
    private String viewName = "";
    private Icon viewIcon;
    private final ViewEventSupport eventSupport;
    /**
     * Set while focusDefaultComponent runs, to detect re-entry through nested view containers.
     */
    private boolean circleCheck = false;
    public final static String VIEW_VISIBLE_PROPERTY = "viewVisible";
    public final static String VIEW_ICON_PROPERTY = "viewIcon";
    public final static String VIEW_HEADER_PROPERTY = "viewHeader";
    public final static String VIEW_NAME_PROPERTY = "viewName";
    public final static String CLOSE_ACTION_PROPERTY = "closeAction";
    public final static String PIN_ACTION_PROPERTY = "pinAction";
    public final static String VIEW_IS_SELECTED_PROPERTY = "viewSelected";

    public View() {
        super(new BorderLayout());
        // Shares JComponent's listenerList so view state listeners are stored alongside ordinary
        // Swing listeners.
        this.eventSupport = new ViewEventSupport(this, this.listenerList);
        contentPane = new JPanel(new BorderLayout());
        contentPane.setName("ViewContentPane");
        this.add(contentPane);
    }

    public void setViewHeader(JComponent headerComp) {
        DebugUtilities.assertIsGuiThread();
        // Reference comparison: setting the same header again does nothing and fires no event.
        if (this.headerComp != headerComp) {
            JComponent old = this.headerComp;
            if (old != null) {
                this.remove(old);
            }
            this.headerComp = headerComp;
            if (headerComp != null) {
                this.add(headerComp, BorderLayout.NORTH);
            }
            this.firePropertyChange(VIEW_HEADER_PROPERTY, old, headerComp);
        }
    }

    public boolean hasViewHeader() {
        return getViewHeader() != null;
    }

    public JComponent getViewHeader() {
        return headerComp;
    }

    public final boolean isViewDestroyed() {
        return this.destroyed;
    }

    public boolean isViewVisible() {
        DebugUtilities.assertIsGuiThread();
        return visible;
    }

    public void setViewVisible(boolean visible) {
        DebugUtilities.assertIsGuiThread();
        if (this.visible != visible) {
            this.visible = visible;
            // The old value is always the opposite of the new one, because the event only fires on
            // an actual change.
            this.firePropertyChange(VIEW_VISIBLE_PROPERTY, !visible, visible);
            this.eventSupport.fireViewVisiblity();
        }
    }

    /**
     * Sets the view icon. The image of a replaced {@link ImageIcon} is flushed.
     */
    public void setViewIcon(Icon icon) {
        DebugUtilities.assertIsGuiThread();
        if (this.viewIcon != icon) {
            Icon old = this.viewIcon;
            // The flush releases cached image data; an icon that is still shared elsewhere will
            // have to reload its image.
            if (old instanceof ImageIcon && ((ImageIcon) old).getImage() != null) {
                ((ImageIcon) old).getImage().flush();
            }
            this.viewIcon = icon;
            this.firePropertyChange(VIEW_ICON_PROPERTY, old, viewIcon);
        }
    }

    public Icon getViewIcon() {
        return this.viewIcon;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // A non-null name that equals the current one fires nothing; any other name replaces it
        // and fires a change.
        if (this.viewName == null
                || !name.equals(viewName)) {
            String oldName = viewName;
            this.viewName = name;
            this.firePropertyChange(VIEW_NAME_PROPERTY, oldName, viewName);
        }
    }

    public void setCloseAction(Action action) {
        DebugUtilities.assertIsGuiThread();
        Action old = this.getActionMap().get(CLOSE_ACTION_KEY);
        if (action != old) {
            this.getActionMap().put(CLOSE_ACTION_KEY, action);
            this.firePropertyChange(CLOSE_ACTION_PROPERTY, old, action);
        }
    }

    public Action getCloseAction() {
        DebugUtilities.assertIsGuiThread();
        return this.getActionMap().get(CLOSE_ACTION_KEY);
    }

    public void setPinAction(SelectableAction action) {
        DebugUtilities.assertIsGuiThread();
        if (action != pinAction) {
            Action old = this.pinAction;
            this.pinAction = action;
            this.firePropertyChange(PIN_ACTION_PROPERTY, old, action);
        }
    }

    public SelectableAction getPinAction() {
        DebugUtilities.assertIsGuiThread();
        return pinAction;
    }

    /**
     * Activate this view and deactivate another views inside the container (parent).
     * If this view has no parent in the hierarchy, then no changes occurs.
     */
    public void selectView() {
        DebugUtilities.assertIsGuiThread();

        AbstractViewContainer container = this.getViewContainer();
        if (container != null) {
            container.setSelectedView(this);
        }
    }

    /**
     * Package-private so only the container model sets selection, keeping one selected view per
     * model.
     */
    void setViewIsSelected(boolean selected) {
        DebugUtilities.assertIsGuiThread();
        if (this.selected != selected) {
            this.selected = selected;
            this.firePropertyChange(VIEW_IS_SELECTED_PROPERTY, !selected, selected);
            this.eventSupport.fireViewSelection();
        }
    }

    /**
     * Returns if this view is the selected view of its container.
     *
     * @return true, if this view is selected
     */
    public final boolean isViewSelected() {
        DebugUtilities.assertIsGuiThread();
        return this.selected;
    }

    /**
     * Set the default focus component, see also {@link #focusDefaultComponent}.
     *
     * @param comp default focus component
     */
    public void setDefaultFocusComponent(Component comp) {
        DebugUtilities.assertIsGuiThread();
        this.focusComp = comp;
    }

    /**
     * Get the default focus component, see also {@link #focusDefaultComponent}.
     *
     * @return default focus component
     */
    public Component getDefaultFocusComponent() {
        DebugUtilities.assertIsGuiThread();
        return this.focusComp;
    }

    /**
     * Focus the default view component. If the default component is another view
     * container, then the focus request is delegated to that container.
     *
     * @return true, if the default was found, otherweise false.
     * @throws AssertionError on circular execution.
     */
    public boolean focusDefaultComponent() {
        // A default focus chain that loops back to this view would recurse forever, so re-entry
        // fails fast instead.
        if (circleCheck) {
            throw new AssertionError("focusDefaultComponent() circle execution");
        }
        try {
            circleCheck = true;

            // No default focus component
            if (focusComp == null) {
                return false;
            } // Check if a the default focus component is a container, if true then go deeper, else focus
            // the component
            else if (focusComp instanceof AbstractViewContainer) {
                AbstractViewContainer c = (AbstractViewContainer) focusComp;
                return c.focusDefaultComponent();
            } else {
                focusComp.requestFocus();
                return true;
            }

        } finally {
            // Always reset, so an exception while focusing does not block later calls.
            circleCheck = false;
        }
    }

    @Override
    public void addNotify() {
        // Calls the accessor before the peer is created so the GUI thread assertion runs.
        this.getContentPane();
        super.addNotify();
    }

    /**
     * Final and one-shot: later calls fire no second destroyed event, and a destroyed view cannot
     * be added to a model again.
     */
    public final void destroyView() {
        DebugUtilities.assertIsGuiThread();
        if (!destroyed) {
            destroyed = true;
            eventSupport.fireViewDestroyed();
        }
    }

    public void addViewStateListener(ViewStateListener listener) {
        this.eventSupport.addViewStateListener(listener);
    }

    public void removeViewStateListener(ViewStateListener listener) {
        this.eventSupport.removeViewStateListener(listener);
    }

    public ViewStateListener[] getViewStateListeners() {
        return this.eventSupport.getViewStateListeners();
    }

    /**
     * Returns an array of all the objects currently registered
     * as {@code <Foo>Listener}s
     * upon this {@code View}.
     * {@code <Foo>Listener}s are registered using the {@code add<Foo>Listener} method,
     * other listeners are returned via {@code Super}
     * <p/>
     * If there is no listener of the given type, an empty array is returned.
     *
     * @param listenerType Class type of the objects, which should be returned.
     *                     <p/>
     * @return an array of the registered listener objects
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
        T[] listeners = super.getListeners(listenerType);
        T[] listeners2 = this.eventSupport.getListeners(listenerType);

        // Combines Swing's listeners with those from the event support so callers see both.
        return ArrayUtilities.addElements(listeners, listeners2);
    }

    public boolean hasViewContainer() {
        return this.container != null;
    }

    public AbstractViewContainer getViewContainer() {
        return this.container;
    }

    /**
     * Listeners get the will-uninstall event while the old container is still set, then the
     * installed event after the new one is stored.
     */
    void setViewContainer(AbstractViewContainer container) {
        if (this.container != container) {
            if (this.container != null) {
                eventSupport.fireViewWillUninstalled();
            }
            AbstractViewContainer old = this.container;
            this.container = container;
            if (container != null) {
                eventSupport.fireViewInstalled();
            }
            this.firePropertyChange("viewContainer", old, container);
        }
    }

    public final JComponent getContentPane() {
        DebugUtilities.assertIsGuiThread();
        return contentPane;
    }

    public void dispatchViewEvent(ViewEvent event) {
    }
}
