/*
 * Shows the views of an AbstractViewContainer as tabs in a drag-and-drop tabbed pane, placed in a
 * border-layout panel with the container's option bar on top. attach registers one
 * ViewContainerHandler on the container model, on the container's properties and on the tab
 * selection model. Model events (added, removed, selected, visibility) then update the tabs, and a
 * tab the user picks is written back to the model. The handleStateChangeEvents flag stops the tab
 * changes the strategy makes itself from flowing back into the model. A shared ViewUpdateHandler
 * listens on each view so its tab follows name, icon, pin and close-action changes. When a new-tab
 * action is given, a trailing plus tab that fires it is kept last; attach must run before the
 * other methods, and they assert the GUI thread.
 */
package net.lorrerel.GUI.vcf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.components.DnDTabbedPane;
import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.util.JBorderLayoutPanel;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ResourceUtilities;

/**
 * A tabbed implementation of view container strategy.
 */
public class TabbedContainerStrategy implements ContainerStrategy {
	/**
	 * Set by attach; every other method dereferences it, so they need attach to have run first.
	 */
	protected AbstractViewContainer container;
	protected DnDTabbedPane tabbedPane;
	private Action newTabAction;
	private Action closeAllTabsAction;
	private Action closeAnotherTabsAction;
	private JBorderLayoutPanel mainPanel;
	/**
	 * Points to the same ViewContainerHandler as containerListener, which also implements
	 * ChangeListener.
	 */
	private ChangeListener selectionForwarder;
	private ViewContainerHandler containerListener;
	private ViewUpdateHandler viewUpdateHandler;

	/**
	 * Both are replaced each time a view is added, since the handler builds a new listener and
	 * keystroke on every viewAdded event.
	 */
	private ActionListener closeAllSearchTabslistener;
	private KeyStroke keyStroke;

	/**
	 * Passing null means there is no plus tab, no popup entries and no close-all action for the
	 * shortcut.
	 */
	public TabbedContainerStrategy() {
		this(null);
	}

	public TabbedContainerStrategy(Action newTabAction, Action closeAllTabs, Action closeAnotherTabs) {
		this.newTabAction = newTabAction;
		this.closeAllTabsAction = closeAllTabs;
		this.closeAnotherTabsAction = closeAnotherTabs;
		mainPanel = new JBorderLayoutPanel();
	}

	public TabbedContainerStrategy(Action newTabAction) {
		this.newTabAction = newTabAction;
		mainPanel = new JBorderLayoutPanel();
	}

	@Override
	public JComponent attach(AbstractViewContainer container) {
		DebugUtilities.assertIsGuiThread();
		this.container = container;
		containerListener = new ViewContainerHandler();
		// A single handler object takes model events, property changes and tab selection changes,
		// so it can share the handleStateChangeEvents flag.
		selectionForwarder = containerListener;
		// attach our generic container listener
		container.getModel().addViewContainerListener(containerListener);
		container.addPropertyChangeListener(containerListener);

		// The pane must exist before initModel, which fills it from the current model.
		tabbedPane = createTabbedPane();
		tabbedPane.setName(container.getName() + ".tabbed.pane");
		// insert views from current model
		initModel();
		// add change listener to handle tab and selection model selection changes
		tabbedPane.getModel().addChangeListener(selectionForwarder);
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		mainPanel.setCenter(tabbedPane);
		JComponent optionBar = container.getOptionBar();
		if (optionBar != null) {
			mainPanel.setNorth(optionBar);
		}
		// Added after initModel, because initModel starts with removeAll and would drop it; this
		// keeps the plus tab at the last index, where TabbedPane and stateChanged look for it.
		insertPlusTab();

		return mainPanel;
	}

	private void insertPlusTab() {
		if (newTabAction != null) {
			// The plus tab has no title, an empty JPanel as content and the action's short
			// description as tooltip, and goes at the current end.
			tabbedPane.insertTab(null, PlusIcon.INSTANCE, new JPanel(), (String) newTabAction.getValue(Action.SHORT_DESCRIPTION),
					tabbedPane.getTabCount());
		}
	}

	@Override
	public void dettach() {
		DebugUtilities.assertIsGuiThread();
		mainPanel.removeAll();
		container.getModel().removeViewContainerListener(containerListener);
		tabbedPane.getModel().removeChangeListener(this.selectionForwarder);
		container.removePropertyChangeListener(containerListener);
		tabbedPane.removeAll();
	}

	@Override
	public void modelChanged(ViewContainerModel oldModel, ViewContainerModel newModel) {
		DebugUtilities.assertIsGuiThread();
		oldModel.removeViewContainerListener(containerListener);
		// add container listener to new model
		newModel.addViewContainerListener(containerListener);
		// initModel removes and re-inserts every tab, and each step can change the tab selection.
		// With the flag off, these changes neither reach the new model nor trigger the plus tab's
		// action.
		containerListener.handleStateChangeEvents = false;
		initModel();
		insertPlusTab();
		containerListener.handleStateChangeEvents = true;
	}

	protected void removeView(View view) {
		// A replacement is picked only when the removed view is the selected tab. The search walks
		// down from the removed index. Example: views at tabs 0, 1 and 2 and the plus tab at 3;
		// removing selected tab 1 leaves count 3, and index 1 now holds the former view 2, so it
		// is selected. Removing tab 2 instead finds the unselectable plus tab at 2 and settles on
		// 1.
		if (tabbedPane.getSelectedComponent() == view) {
			int index = tabbedPane.indexOfComponent(view);
			tabbedPane.remove(view);
			int count = tabbedPane.getTabCount();
			int selectIndex = index;
			for (; selectIndex >= 0; selectIndex--) {
				if (selectIndex >= count) {
					continue; // could happen when bulk removal, in that case selectedIndex is beyond the count
				}
				Component comp = tabbedPane.getComponentAt(selectIndex);
				if ((tabbedPane.isSelectableAt(selectIndex)) && (comp instanceof View)) {
					break;
				}
			}
			// when there is a view next to the removed view, it will be selected.
			if (selectIndex > -1) {
				Component comp = tabbedPane.getComponentAt(selectIndex);
				if (comp instanceof View) {
					container.setSelectedView((View) comp);
				} else {
					container.setSelectedView(null);
				}
			} else {
				container.setSelectedView(null);
			}
		}
		// For a selected view the tab is already gone at this point; for any other view this is
		// the only removal.
		tabbedPane.remove(view);
	}

	/**
	 * Keeps tab order equal to model order by inserting before the first tab whose view has a
	 * larger model index. Example: tabs hold model indices 0, 2 and 5, and a view with index 3
	 * goes in at tab 2. count leaves out the trailing plus tab, so a new view never lands after
	 * it. The return is one less than the position used.
	 */
	protected int insertView(View view) {
		DebugUtilities.assertIsGuiThread();
		int index = this.getModel().getModelIndex(view);
		int count = newTabAction != null ? tabbedPane.getTabCount() - 1 : tabbedPane.getTabCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				Component comp = tabbedPane.getComponentAt(i);
				if (comp instanceof View) {
					View aView = (View) tabbedPane.getComponentAt(i);
					int modelIndex = this.getModel().getModelIndex(aView);
					if (modelIndex > index) {
						insertView(view, i);
						return i - 1;
					}
				}
			}
		}
		insertView(view, count);
		return count - 1;
	}

	private void insertView(View view, int index) {
		DebugUtilities.assertIsGuiThread();

		// A destroyed view is only logged, and is still inserted.
		if (view.isViewDestroyed()) {
			Logger.getLogger(this.getClass().getName()).warning("Destroyed view added to container. View name:" + view.getViewName());
		}
		Action closeAction = view.getCloseAction();
		if (closeAction != null && closeAction.isEnabled()) {
			// The close action's icon is replaced with the look-and-feel close-tab icon, and the
			// action is handed to the tab as its action list.
			closeAction.putValue(Action.SMALL_ICON, UIManager.getIcon("TabbedPane.closeTabIcon"));
			tabbedPane.insertTab(view.getViewName(), createIcon(view), view, null, index, Arrays.asList(new Action[] { closeAction }));
		} else {
			tabbedPane.insertTab(view.getViewName(), createIcon(view), view, null, index);
		}
		// Inserting can move the pane's selection, so it is set back to the model's selected view,
		// or to the first visible view.
		updateSelection();
	}

	private Icon createIcon(View view) {
		// PinTabIcon reads the view's icon and pin state each time it is queried, so it stays
		// current without being replaced.
		return new PinTabIcon(view);
	}

	private void selectView(View view) {
		DebugUtilities.assertIsGuiThread();
		int index = tabbedPane.indexOfComponent(view);
		if (index != -1) {
			tabbedPane.setSelectedIndex(index);
		} else {
			// Clearing the selection when the view has no tab lets a later setSelectedIndex on the
			// same index take effect (existing comment).
			tabbedPane.getModel().clearSelection(); // if we don't do this, the next call to setSelectedIndex() does'n do anything.
		}
	}

	private ViewContainerModel getModel() {
		return container.getModel();
	}

	private ViewUpdateHandler getViewUpdateHandler() {
		// One handler is shared by all views, so detachDefaults removes the same instance that
		// attachDefaults added.
		if (viewUpdateHandler == null) {
			viewUpdateHandler = new ViewUpdateHandler();
		}
		return viewUpdateHandler;
	}

	private void initModel() {
		DebugUtilities.assertIsGuiThread();
		tabbedPane.removeAll();
		ViewContainerModel model = getModel();
		for (int i = 0; i < model.getViewCount(); i++) {
			View view = model.getView(i);
			// Listeners go on every view, even hidden ones, but only visible views get a tab,
			// appended in model order.
			attachDefaults(view);
			if (view.isViewVisible()) {
				insertView(view, tabbedPane.getTabCount());
			}
		}
		updateSelection();
	}

	/**
	 * Uses the model's selection, or else the first visible view. It changes only the pane; that
	 * reaches the model only when stateChanged is handling events.
	 */
	private void updateSelection() {
		ViewContainerModel model = getModel();
		View selection = this.getModel().getSelectedView();
		if (selection != null) {
			selectView(selection);
		} else {
			List<View> views = model.getVisibleViews();
			if (!views.isEmpty()) {
				selectView(views.get(0));
			}
		}
	}

	private void detachDefaults(View view) {
		DebugUtilities.assertIsGuiThread();
		view.removePropertyChangeListener(getViewUpdateHandler());
		if (view.getPinAction() != null) {
			view.getPinAction().removeItemListener(getViewUpdateHandler());
		}
	}

	private void attachDefaults(View view) {
		DebugUtilities.assertIsGuiThread();
		view.addPropertyChangeListener(getViewUpdateHandler());
		if (view.getPinAction() != null) {
			view.getPinAction().addItemListener(getViewUpdateHandler());
		}
	}

	/**
	 * @return a DnDTabbedPane with the configured actions in its popup menu
	 */
	protected DnDTabbedPane createTabbedPane() {
		// Each configured action is added both to the action map, under a fixed key, and to the
		// right-click popup menu.
		TabbedPane tabbedPane = new TabbedPane();
		JPopupMenu popupMenu = new JPopupMenu();
		if (newTabAction != null) {
			tabbedPane.getActionMap().put("newTabAction", newTabAction);
			popupMenu.add(newTabAction);
		}
		if (closeAllTabsAction != null) {
			tabbedPane.getActionMap().put("closeAllTabsAction", closeAllTabsAction);
			popupMenu.add(closeAllTabsAction);
		}
		if (closeAnotherTabsAction != null) {
			tabbedPane.getActionMap().put("closeAnotherTabsAction", closeAnotherTabsAction);
			popupMenu.add(closeAnotherTabsAction);
		}
		tabbedPane.setComponentPopupMenu(popupMenu);
		return tabbedPane;
	}

	protected class TabbedPane extends DnDTabbedPane {
		public TabbedPane() {
		}

		@Override
		public boolean isSelectableAt(int index) {
			if (newTabAction != null) {
				// With a new-tab action, the last tab is reported as unselectable; removeView's
				// search relies on this to skip the plus tab.
				return index != this.getTabCount() - 1; // the last tab is the new tab action
			}
			return super.isSelectableAt(index);
		}
	};

	protected static class PlusIcon implements Icon {

		/**
		 * The icon keeps no state, so all plus tabs share this one instance.
		 */
		public static final PlusIcon INSTANCE = new PlusIcon();
		private final static Color color1 = new Color(192, 192, 192);
		private final static Color color2 = new Color(60, 60, 60);

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// shadow
			g.setColor(color1);
			// The grey shadow is drawn first and one pixel further down-right, so the dark plus
			// covers most of it.
			paintPlus(g, x + 2, y + 2);

			// plus
			g.setColor(color2);
			paintPlus(g, x + 1, y + 1);
		}

		private void paintPlus(Graphics g, int x, int y) {
			int w = 2; // width of bar
			// With w = 2 and l = 8, (l - w) / 2 = 3, so both bars are centered on an 8 by 8
			// square: the vertical one at x + 3 and the horizontal one at y + 3.
			int l = 8; // length of bar
			// vertical bar
			g.fillRect(x + (l - w) / 2, y, w, l);

			// horizontal bar
			g.fillRect(x, y + (l - w) / 2, l, w);
		}

		@Override
		public int getIconWidth() {
			// 10 covers the shadow's 8-pixel plus drawn at offset 2 (2 + 8 = 10).
			return 10;
		}

		@Override
		public int getIconHeight() {
			return 10;
		}

	}

	class ViewContainerHandler extends ViewContainerAdapter implements ChangeListener, PropertyChangeListener {

		/**
		 * False while the strategy changes tabs itself; stateChanged then ignores tab selection
		 * changes.
		 */
		boolean handleStateChangeEvents = true;

		@Override
		public void stateChanged(ChangeEvent e) {
			if (!handleStateChangeEvents) {
				return;
			}
			Component comp = tabbedPane.getSelectedComponent();
			// Selecting the plus tab fires the new-tab action with the container as source and the
			// action's own command key, in place of changing the model selection.
			if (newTabAction != null && tabbedPane.getSelectedIndex() == tabbedPane.getTabCount() - 1) {
				ActionEvent event = new ActionEvent(container, ActionEvent.ACTION_PERFORMED, (String) newTabAction.getValue(Action.ACTION_COMMAND_KEY));
				newTabAction.actionPerformed(event);
			} else if (comp instanceof View) {
				View view = (View) tabbedPane.getSelectedComponent();
				if (view != null) {
					container.setSelectedView(view);
				}
			}
		}

		@Override
		public void viewSelected(ViewContainerEvent event) {
			// The model already holds this selection, so the tab change it causes must not be
			// written back.
			handleStateChangeEvents = false;
			selectView(event.getView());
			handleStateChangeEvents = true;
		}

		@Override
		public void viewAdded(ViewContainerEvent event) {
			handleStateChangeEvents = false; // view added might change selection on model and therefore update the GUI, to avoid this
												// we won't handle statechangeevents
			View view = event.getView();
			attachDefaults(view);
			if (view.isViewVisible()) {
				insertView(view);
			}
			
			// Runs on every added view, registering a fresh listener for the same keystroke each
			// time.
			addShortCutForClosingTabs();
			
			handleStateChangeEvents = true;
		}

		private void addShortCutForClosingTabs() {
			// The mask is read from a UIManager entry and combined with Shift, giving
			// mask+Shift+W, which invokes closeAllTabsAction if one is set.
			int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutKeyMask | InputEvent.SHIFT_DOWN_MASK);
			closeAllSearchTabslistener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (closeAllTabsAction != null) {
						closeAllTabsAction.actionPerformed(e);
					}
				}
			};
			((JComponent) mainPanel.getParent()).registerKeyboardAction(closeAllSearchTabslistener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		@Override
		public void viewRemoved(ViewContainerEvent event) {
			handleStateChangeEvents = false;
			View view = event.getView();
			detachDefaults(view);
			if (view.isViewVisible()) {
				// Only visible views have a tab to remove; the listeners are detached either way.
				removeView(view);
			}
			handleStateChangeEvents = true;
		}

		@Override
		public void viewVisiblity(ViewContainerEvent event) {
			handleStateChangeEvents = false;
			View view = event.getView();
			if (view.isViewVisible()) {
				insertView(view);
			} else {
				removeView(view);
			}
			// update gui with model selection
			selectView(TabbedContainerStrategy.this.getModel().getSelectedView());
			handleStateChangeEvents = true;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only a new option bar is handled; it replaces the north component, and the panel is
			// repainted.
			if ("optionBar".equals(evt.getPropertyName())) {
				JComponent optionBar = (JComponent) evt.getNewValue();
				mainPanel.setNorth(optionBar);
				mainPanel.repaint();
			}
		}
	}

	class ViewUpdateHandler implements PropertyChangeListener, ItemListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			View view = (View) evt.getSource();
			// Only the title is updated in place; hidden views have no tab, and a view without a
			// tab is ignored.
			if (name.equals("viewName")) {
				if (view.isViewVisible()) {
					int index = tabbedPane.indexOfComponent(view);
					if (index != -1) {
						tabbedPane.setTitleAt(index, view.getViewName());
					}
				}
			} else if (name.equals("viewIcon")) {
				if (view.isViewVisible()) {
					tabbedPane.revalidate();
					tabbedPane.repaint();
				}
			} else if (name.equals("pinAction")) {
				// The item listener moves from the old pin action to the new one, so pin toggles
				// keep repainting the tab.
				SelectableAction old = (SelectableAction) evt.getOldValue();
				SelectableAction _new = (SelectableAction) evt.getNewValue();
				if (old != null) {
					old.removeItemListener(this);
				}
				if (_new != null) {
					_new.addItemListener(this);
				}
				if (view.isViewVisible()) {
					tabbedPane.revalidate();
					tabbedPane.repaint();
				}
			} else if (name.equals("closeAction")) {
				// Close action is stored in the tabbed pane
				Action closeAction = view.getCloseAction();
				if (closeAction == null) {
					// setActions replaces the tab's action list; null clears it when the view no
					// longer has a close action.
					tabbedPane.setActions(view, null);
				} else {
					tabbedPane.setActions(view, Arrays.asList(new Action[] { closeAction }));
				}
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// A pin toggle changes PinTabIcon's size, so the pane is laid out again and repainted.
			tabbedPane.revalidate();
			tabbedPane.repaint();
		}
	};

	static class PinTabIcon implements Icon {
		/**
		 * Loaded once and shared by every PinTabIcon.
		 */
		private static Icon pin = ResourceUtilities.loadIconResource("images/basic/view/tabpin.gif");

		private View view;

		public PinTabIcon(View view) {
			this.view = view;
		}

		@Override
		public int getIconHeight() {
			int height = 0;
			if (getIcon() != null) {
				height = getIcon().getIconHeight();
			}
			if (isPinned()) {
				// Height is the larger of the view icon and the pin, so a pinned view with no icon
				// still has the pin's height.
				height = Math.max(height, pin.getIconHeight());
			}
			return height;
		}

		@Override
		public int getIconWidth() {
			int width = 0;
			if (getIcon() != null) {
				width = getIcon().getIconWidth();
			}
			if (isPinned()) {
				// Example: a 16-pixel view icon with a 10-pixel pin gives 16 + 10 - 1 = 25.
				width += pin.getIconWidth() - 1; // on pin is starting at x==1
			}
			return width;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (isPinned()) {
				pin.paintIcon(c, g, x, y);
				// The view icon is drawn to the right of the pin, starting one pixel past the
				// pin's width.
				x += pin.getIconWidth() + 1;
			}
			if (getIcon() != null) {
				getIcon().paintIcon(c, g, x, y);
			}
		}

		private Icon getIcon() {
			return view.getViewIcon();
		}

		private boolean isPinned() {
			if (view.getPinAction() != null) {
				// As with ItemSelectable, a non-null array of selected objects means the pin
				// action is selected, that is, pinned.
				return (view.getPinAction().getSelectedObjects() != null);
			}
			return false;
		}
	};

}
