/*
 * Shows the visible views of a container's model as CardLayout cards, plus a default card for when
 * no view is selected. attach builds the panels, registers one handler on both the model and the
 * container, and calls initModel to fill the deck; modelChanged moves the handler to the new model
 * and rebuilds the deck, and dettach empties the panels and removes the handler. viewIdMap links
 * each added view to the card id from createId, and selectedId records the shown card. Each public
 * entry point asserts that it runs on the GUI thread.
 */
package net.lorrerel.GUI.vcf;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.util.JBorderLayoutPanel;
import net.lorrerel.common.DebugUtilities;

/**
 * A card container strategy that displays views in a {@link java.awt.CardLayout} using a default empty JPanel view if the container's
 * {@link AbstractViewContainer#getDefaultView()} is null.
 * 
 * This implementation supports the option bar to sit over the content display until the subclass defines otherwise.
 * 
 * 
 */
public class CardContainerStrategy implements ContainerStrategy
{
	/**
	 * Default ids start with "View_", so they cannot match this fixed id.
	 */
	private static final String DEFAULT_VIEW_ID = "CARD_STRATEGY_DEFAUILT_VIEW";
	private AbstractViewContainer container;
	private ViewContainerHandler containerListener;
	private JBorderLayoutPanel mainPanel;
	private JPanel contentPanel;
	private CardLayout cardLayout;
	private String selectedId;
	private Map<View, String> viewIdMap = new Hashtable<View, String>();
	/**
	 * Never reset, so a view that is removed and later added again gets a new id, such as View_0
	 * and then View_3.
	 */
	private int nextViewId;

	public JComponent attach(final AbstractViewContainer container)
	{
		DebugUtilities.assertIsGuiThread();
		this.container = container;
		containerListener = new ViewContainerHandler();
		container.getModel().addViewContainerListener(containerListener);
		container.addPropertyChangeListener(containerListener);
		cardLayout = new CardLayout();
		contentPanel = new JPanel(cardLayout);
		mainPanel = new JBorderLayoutPanel();
		mainPanel.setCenter(contentPanel);
		JComponent optionBar = container.getOptionBar();
		// The option bar sits north of the cards, and later changes arrive through propertyChange.
		if (optionBar != null)
			mainPanel.setNorth(optionBar);
		initModel();
		return mainPanel;
	}

	public void dettach()
	{
		DebugUtilities.assertIsGuiThread();
		cleanUpComponents();
		mainPanel.removeAll();
		contentPanel.removeAll();
		container.getModel().removeViewContainerListener(containerListener);
		container.removePropertyChangeListener(containerListener);
	}

	public void modelChanged(final ViewContainerModel oldModel, final ViewContainerModel newModel)
	{
		DebugUtilities.assertIsGuiThread();
		// initModel reads container.getModel(), so the container must already return newModel when
		// this is called.
		oldModel.removeViewContainerListener(containerListener);
		newModel.addViewContainerListener(containerListener);
		initModel();
	}

	private ViewContainerModel getModel()
	{
		return container.getModel();
	}

	private int indexOf(final View view)
	{
		// The default card is added first, so it is index 0 and views start at index 1.
		for (int i = 0; i < contentPanel.getComponentCount(); i++)
			if (contentPanel.getComponent(i) == view)
				return i;
		return -1;
	}

	private void initModel()
	{
		DebugUtilities.assertIsGuiThread();
		// Clearing the cards, the id map and selectedId first makes a rebuild start from an empty
		// deck.
		cleanUpComponents();
		// A plain JPanel stands in for a missing default view, giving a blank card.
		JComponent defaultView = container.getDefaultView() != null ? container.getDefaultView() : new JPanel();
		contentPanel.add(defaultView, DEFAULT_VIEW_ID);
		ViewContainerModel model = getModel();
		List views = model.getVisibleViews();
		Iterator viewIterator = views.iterator();
		View firstVisbleView = null;
		while (viewIterator.hasNext())
		{
			View view = (View)viewIterator.next();
			if (firstVisbleView == null)
				firstVisbleView = view;
			addView(view);
		}
		// The model's selection wins if it is visible; otherwise the first visible view is
		// selected, and with no visible views nothing is selected.
		View selection = model.getSelectedView();
		if (selection != null && selection.isViewVisible())
			selectView(selection);
		else
		{
			if (firstVisbleView != null)
				selectView(firstVisbleView);
		}
	}

	private void cleanUpComponents()
	{
		contentPanel.removeAll();
		viewIdMap.clear();
		selectedId = null;
		refresh();
	}

	private void addView(final View view)
	{
		DebugUtilities.assertIsGuiThread();
		// A destroyed view is only logged and still gets a card.
		if (view.isViewDestroyed())
			Logger.getLogger(getClass().getName()).warning("Destroyed view added to container. View name:" + view.getViewName());
		String id = createId(view);
		viewIdMap.put(view, id);
		contentPanel.add(view, id);
		refresh();
	}

	private void refresh()
	{
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	private void removeView(final View view)
	{
		DebugUtilities.assertIsGuiThread();
		viewIdMap.remove(view);
		contentPanel.remove(view);
		refresh();
	}

	private void selectView(final View view)
	{
		DebugUtilities.assertIsGuiThread();
		if (view != null)
		{
			String id = viewIdMap.get(view);
			// A view with no card, such as one that is not visible, fails here.
			if (id == null)
				throw new AssertionError("View has no id");
			// Skipping a card that is already shown ends the round trip if the model reports the
			// container's selection back through viewSelected.
			if (!id.equals(selectedId))
			{
				cardLayout.show(contentPanel, id);
				selectedId = id;
				container.setSelectedView(view);
			}
		}
		else
		{
			// A null selection shows the default card.
			selectedId = DEFAULT_VIEW_ID;
			cardLayout.show(contentPanel, DEFAULT_VIEW_ID);
		}
		refresh();
	}

	/**
	 * Creates the id for the view that is used by this layout. By this method, a subclass can setup a custom id for the view. By default the id
	 * is unique among the views added to this layout.
	 * 
	 * @param view
	 *            the view im question
	 * @return the id of the view
	 */
	protected String createId(final View view)
	{
		DebugUtilities.assertIsGuiThread();
		// The model index only proves membership; the id comes from the counter.
		int index = container.getModel().getModelIndex(view);
		if (index == -1)
			throw new AssertionError("View is not part of the model");
		return "View_" + (nextViewId++);
	}

	class ViewContainerHandler extends ViewContainerAdapter implements PropertyChangeListener
	{
		public void viewSelected(final ViewContainerEvent event)
		{
			selectView(event.getView());
		}

		public void viewAdded(final ViewContainerEvent event)
		{
			View view = event.getView();
			// Invisible views get no card until viewVisiblity reports them as visible.
			if (view.isViewVisible())
				addView(view);
		}

		public void viewRemoved(final ViewContainerEvent event)
		{
			View view = event.getView();
			// Only visible views were given cards, so only they are removed.
			if (view.isViewVisible())
				removeView(view);
		}

		public void viewVisiblity(final ViewContainerEvent event)
		{
			View view = event.getView();
			if (view.isViewVisible())
				addView(view);
			else
			{
				if (container.getSelectedView() == view)
				{
					// Example: cards default, A, B with B selected; B is at index 2 = 3 - 1, so
					// the previous view is selected, and otherwise the next one is.
					int index = indexOf(view);
					if (index == contentPanel.getComponentCount() - 1)
					{
						container.selectPreviousView();
					}
					else
					{
						container.selectNextView();
					}
				}
				// The card is removed only after the selection has moved away from it.
				contentPanel.remove(view);
			}
		}

		public void propertyChange(final PropertyChangeEvent evt)
		{
			if ("optionBar".equals(evt.getPropertyName()))
			{
				JComponent optionBar = (JComponent)evt.getNewValue();
				mainPanel.setNorth(optionBar);
				mainPanel.repaint();
			}
		}
	}

}
