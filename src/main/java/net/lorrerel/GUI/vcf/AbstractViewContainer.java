package net.lorrerel.GUI.vcf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import net.lorrerel.GUI.vcf.event.ContainerFocusEvent;
import net.lorrerel.GUI.vcf.event.ContainerFocusListener;
import net.lorrerel.GUI.vcf.event.NewViewEvent;
import net.lorrerel.GUI.vcf.event.NewViewEventListener;
import net.lorrerel.GUI.vcf.event.ViewEvent;

/**
 * Defines the base class for views that contain views. The container has a model {@link ViewContainerModel} that defines the views contained in
 * this view.
 * 
 * 
 */
public abstract class AbstractViewContainer extends JPanel
{
	/**
	 * Replaced by setModel in the constructor, so a model is always present and never null.
	 */
	private ViewContainerModel model = new ViewContainerModel();

	private ViewEventModelListener viewEventHandler;

	private JComponent defaultView;

	private final JPanel topPanel;
	private final JPanel mainContent;
	private final JPanel glassPane;
	private JComponent optionBar;
	private AbstractViewContainer parentContainer;
	private boolean focusInContainer = false;
	private final FocusTracker focusTracker = new FocusTracker();

	public AbstractViewContainer()
	{
		super(new BorderLayout());

		topPanel = new JPanel(new BorderLayout());
		mainContent = new JPanel(new BorderLayout());
		glassPane = new DefaultGlassPane();
		// OverlayLayout stacks the glass pane above the main content, since the component added
		// first is drawn on top.
		JPanel layers = new JPanel();
		OverlayLayout layout = new OverlayLayout(layers);
		layers.setLayout(layout);
		layers.add(glassPane);
		layers.add(mainContent);

		// The title bar stays hidden until setTitleBar is called with a non-null component.
		topPanel.setVisible(false);
		add(topPanel, BorderLayout.NORTH);
		add(layers, BorderLayout.CENTER);

		setModel(createDefaultModel());
	}

	/**
	 * Gets the JPanel used as the option bar of this view. This option bar may be used for out of container drop targets
	 * 
	 * @return {@link #optionBar}
	 */
	public JComponent getOptionBar()
	{
		return optionBar;
	}

	/**
	 * A note to children doing odd stuff with this. In this library, the option bar stays set while the title bar changes with each container
	 * strategy being unique.
	 * 
	 * Sets the JPanel used as the option bar of this view, this option bar may be used for out of container drop targets. The panel set will
	 * remain amongst all title bars that are set.
	 * 
	 * 
	 * @param optionBar
	 *            the option bar
	 * @see #setTitleBar(JComponent) for more information on the title bar
	 */
	public void setOptionBar(final JComponent optionBar)
	{
		if (this.optionBar != optionBar)
		{
			JComponent old = this.optionBar;
			this.optionBar = optionBar;
			firePropertyChange("optionBar", old, optionBar);
		}
	}

	/**
	 * A note to children doing odd stuff with this. In this library, the option bar stays set while the title bar changes with each container
	 * strategy being unique.
	 * 
	 * Sets the JPanel used as the title bar of this view. The parameter may be null which will cause the title bar to no longer be visible. The
	 * title bar when non null is a default {@link BorderLayout} and the component that is set is placed at position
	 * {@link BorderLayout#CENTER}.
	 * 
	 * By default, no title bar is shown.
	 * 
	 * @param comp
	 *            the title bar
	 */
	public void setTitleBar(final JComponent comp)
	{
		// The title bar holds at most one child, which getTitleBar reads as component 0.
		topPanel.removeAll();
		topPanel.setVisible(comp != null);
		if (comp != null)
		{
			topPanel.add(comp);
			// Revalidation runs only when a component is added; when it is cleared the panel is
			// just hidden.
			revalidate();
			repaint();
		}
	}

	public JPanel getGlassPane()
	{
		return glassPane;
	}

	protected void setMainContent(final Component comp)
	{
		mainContent.removeAll();
		mainContent.add(comp, BorderLayout.CENTER);
		mainContent.revalidate();
		mainContent.repaint();
	}

	/**
	 * Gets the title bar. See {@link #setTitleBar(JComponent)} for details
	 * 
	 * @return the title bar component of null if there is none.
	 */
	public JComponent getTitleBar()
	{
		return topPanel.getComponentCount() > 0 ? (JComponent)topPanel.getComponent(0) : null;
	}

	/**
	 * Sets the default view component this is used when no views are availble. This view allows a component to be setup for when the view is
	 * empty. This can be used to show an empty image or be usually invisible which will leave the background set on the container showing.
	 * 
	 * By default, a JPanel is generated if this is set to null which is effectly the same as having a totally blank (no component) card.
	 * 
	 * The default value is null.
	 * 
	 * @param view
	 *            the default view
	 */
	public void setDefaultView(final JComponent view)
	{
		defaultView = view;
	}

	/**
	 * Gets the default view for this container.
	 * 
	 * @return the default view, it is possible that a null is returned.
	 * @see #setDefaultView
	 */
	public JComponent getDefaultView()
	{
		return defaultView;
	}

	/**
	 * Events come from the nearest enclosing view container, or from the global ViewEventModel for
	 * a top-level container, so each event reaches nested containers through their ancestors.
	 */
	public void addNotify()
	{
		super.addNotify();
		DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusTracker);
		viewEventHandler = new ViewEventDispatcher();
		// The parent is looked up again on every addNotify, so a container that is moved to
		// another ancestor re-registers with it.
		parentContainer = VCFUtilities.getViewContainerAncestor(getParent());
		if (parentContainer != null)
			parentContainer.addViewEventModelListener(viewEventHandler);
		else
			ViewEventModel.getInstance().addViewEventModelListener(viewEventHandler);
	}

	/**
	 * The listeners are removed inside try so that super.removeNotify always runs, even if
	 * destroying the views throws.
	 */
	public void removeNotify()
	{
		try
		{
			DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusTracker);
			if (parentContainer != null)
			{
				parentContainer.removeViewEventModelListener(viewEventHandler);
				viewEventHandler = null;
				parentContainer = null;
			}
			else
			{
				ViewEventModel.getInstance().removeViewEventModelListener(viewEventHandler);
				viewEventHandler = null;
			}
			if (destroyViewsOnRemoveNotify())
				getModel().destroyViews();
		}
		finally
		{
			super.removeNotify();
		}
	}

	private void addViewEventModelListener(final ViewEventModelListener listener)
	{
		listenerList.add(ViewEventModelListener.class, listener);
	}

	private void removeViewEventModelListener(final ViewEventModelListener listener)
	{
		listenerList.remove(ViewEventModelListener.class, listener);
	}

	protected boolean destroyViewsOnRemoveNotify()
	{
		return false;
	}

	/**
	 * Gets the selected view within the container. This returns the current selected view, null could also be returned if no views are
	 * available.
	 * 
	 * @return the selected view.
	 * @see #setSelectedView
	 */
	public View getSelectedView()
	{
		return getModel().getSelectedView();
	}

	/**
	 * Sets the selected view within the container. The view that is passed in must be currently available within the container.
	 * 
	 * <br>
	 * If the view that is passed in is not currently with this container, the strategy is specific of the result
	 * 
	 * If the view is null then the default card will be displayed.
	 * 
	 * @param view
	 *            the new selected view
	 * @see #getSelectedView()
	 */
	public void setSelectedView(final View view)
	{
		getModel().setSelectedView(view);
	}

	/**
	 * Selects the previous view in the model starting at the last currently selected view. This method does not strictly work off of the
	 * position in the model, if the currently selected view is the first then the last is selected, otherwise the view just before is selected.
	 * 
	 * If no views are available then null is returned.<br>
	 * If only one view is available then it is guaranteed to be the current selected view.
	 * 
	 * If the currently selected view has been moved to a diffrent position in the model, the view before its new location is selected.
	 * 
	 * @return the newly selected view.
	 */
	public View selectPreviousView()
	{
		// Walks from the end backwards and takes the view just before the selected one; if the
		// selected view is first or not visible, it wraps to the last view.
		ViewContainerModel model = getModel();
		List visibleViews = model.getVisibleViews();
		if (visibleViews.size() == 0)
			return null;
		if (visibleViews.size() == 1)
		{
			View view = (View)visibleViews.get(0);
			setSelectedView(view);
			return view;
		}
		View view = model.getSelectedView();
		View newSelection = null;
		boolean viewFound = false;
		for (int i = visibleViews.size() - 1; i >= 0; i--)
		{
			View aView = (View)visibleViews.get(i);
			if (viewFound)
			{
				newSelection = aView;
				break;
			}
			if (aView == view)
				viewFound = true;
		}
		if (newSelection == null)
			newSelection = (View)visibleViews.get(visibleViews.size() - 1);
		setSelectedView(newSelection);
		return newSelection;
	}

	/**
	 * Selects the next view in the model starting at the last currently selected view. This method does not strictly work off of the position
	 * in the model, if the currently selected view is the last then the first is selected, otherwise the view just after is selected.
	 * 
	 * If no views are available then null is returned.<br>
	 * If only one view is available then it is guaranteed to be the current selected view.
	 * 
	 * If the currently selected view has been moved to a diffrent position in the model, the view after its new location is selected.
	 * 
	 * @return the newly selected view.
	 */
	public View selectNextView()
	{
		// Takes the view just after the selected one; if the selected view is last or not visible,
		// it wraps to the first view.
		ViewContainerModel model = getModel();
		List visibleViews = model.getVisibleViews();
		if (visibleViews.size() == 0)
			return null;

		if (visibleViews.size() == 1)
		{
			View view = (View)visibleViews.get(0);
			setSelectedView(view);
			return view;
		}
		View view = model.getSelectedView();
		View newSelection = null;
		Iterator viewIterator = visibleViews.iterator();
		boolean viewFound = false;
		while (viewIterator.hasNext())
		{
			View aView = (View)viewIterator.next();
			if (viewFound)
			{
				newSelection = aView;
				break;
			}
			if (aView == view)
				viewFound = true;
		}
		if (newSelection == null)
			newSelection = (View)visibleViews.get(0);
		setSelectedView(newSelection);
		return newSelection;
	}

	/**
	 * Sets the model that defines this view container
	 * 
	 * @param model
	 *            the new model
	 * @see #getModel
	 */
	public void setModel(final ViewContainerModel model)
	{
		if (model == null)
			throw new NullPointerException("model");
		// The old model is detached before the new one is attached, and the property change is
		// fired last so that listeners see a consistent state.
		if (this.model != model)
		{
			ViewContainerModel oldModel = this.model;
			this.model = model;
			if (oldModel != null)
				oldModel.setViewContainer(null);
			model.setViewContainer(this);
			firePropertyChange("model", oldModel, model);
		}
	}

	/**
	 * Gets the model that defines this container.
	 * 
	 * @return the model
	 * @see #setModel
	 */
	public ViewContainerModel getModel()
	{
		return model;
	}

	/**
	 * Creates the default model of this container.
	 * 
	 * @return the default container model of this container.
	 */
	private ViewContainerModel createDefaultModel()
	{
		return new ViewContainerModel();
	}

	/**
	 * A NewViewEvent goes only to the new-view listeners; any other event goes to every view. In
	 * both cases it is then passed on to child containers.
	 */
	public void dispatchViewEvent(final ViewEvent event)
	{
		if (event instanceof NewViewEvent)
			for (NewViewEventListener l : listenerList.getListeners(NewViewEventListener.class))
				l.newView((NewViewEvent)event);
		else
		{
			// The views are copied first so a view can change the model while it handles the event
			// without breaking the loop.
			List<View> duplicateList = new ArrayList<View>(getModel().getAllViews());
			for (View view : duplicateList)
				view.dispatchViewEvent(event);
		}
		for (ViewEventModelListener listener : listenerList.getListeners(ViewEventModelListener.class))
			listener.viewEventFired(event);
	}

	public boolean hasDefaultComponentFocus()
	{
		if (getSelectedView() != null)
		{
			Component comp = getSelectedView().getDefaultFocusComponent();
			if (comp != null)
				return comp.hasFocus();
		}
		return false;
	}

	public boolean focusDefaultComponent()
	{
		return getSelectedView() != null && getSelectedView().focusDefaultComponent();
	}

	protected void fireContainerFocusEvent(final boolean focused)
	{
		ContainerFocusEvent event = null;
		// The event object is created lazily, and only when at least one listener is registered.
		for (ContainerFocusListener l : listenerList.getListeners(ContainerFocusListener.class))
		{
			if (event == null)
				event = new ContainerFocusEvent(this, focused ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
			if (focused)
				l.focusGained(event);
			else
				l.focusLost(event);
		}
	}

	public void addContainerFocusListener(final ContainerFocusListener l)
	{
		listenerList.add(ContainerFocusListener.class, l);
	}

	public void removeContainerFocusListener(final ContainerFocusListener l)
	{
		listenerList.remove(ContainerFocusListener.class, l);
	}

	public void addNewViewEventListener(final NewViewEventListener l)
	{
		listenerList.add(NewViewEventListener.class, l);
	}

	public void removeNewViewEventListener(final NewViewEventListener l)
	{
		listenerList.remove(NewViewEventListener.class, l);
	}

	private void setFocusInContainer(final boolean focused)
	{
		if (focusInContainer != focused)
		{
			focusInContainer = focused;
			fireContainerFocusEvent(focused);
		}
	}

	public boolean isFocusInContainer()
	{
		return focusInContainer;
	}

	class ViewEventDispatcher implements ViewEventModelListener
	{
		public void viewEventFired(final ViewEvent event)
		{
			AbstractViewContainer.this.dispatchViewEvent(event);
		}
	}

	private class FocusTracker implements PropertyChangeListener
	{

		public void propertyChange(final PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals("focusOwner"))
				updateFocusInContainer();
		}

		/**
		 * Focus counts as inside when the focus owner is this container or one of its descendants.
		 * A null focus owner, such as when focus moves to another window, leaves the previous
		 * state unchanged.
		 */
		private void updateFocusInContainer()
		{
			Component comp = DefaultFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (comp != null)
			{
				boolean active = comp == AbstractViewContainer.this;
				Container parent = comp.getParent();
				while (!active && parent != null)
				{
					if (parent == AbstractViewContainer.this)
					{
						active = true;
						break;
					}
					parent = parent.getParent();
				}
				setFocusInContainer(active);
			}
		}
	}
}
