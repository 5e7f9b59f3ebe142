/*
 * Editor view container whose tabbed strategy is given three actions: open a new search, close
 * every other search tab, and close all search tabs while resetting the one kept. Both close
 * actions go through closeAllTabsButCurrent. It keeps exactly one search view, the selected one if
 * that is a search view and otherwise the first other one, and removes the rest. Views of other
 * kinds are never removed.
 */
package com.dratetro.application.view;

import com.dratetro.application.ViewDescription;
import com.dratetro.workgroup.gui.search.SearchView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.SearchActionHelper;
import net.lorrerel.GUI.vcf.ContainerStrategy;
import net.lorrerel.GUI.vcf.TabbedContainerStrategy;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;

public class CombinedSearchViewContainer extends DefaultEditorViewContainer {
	private Action openNewSearchViewAction = new OpenNewSearchViewAction();
	private Action closeAllTabsAction = new CloseAllTabsAction();
	private Action closeAllTabsButCurrentAction = new CloseAllTabsButCurrentAction();

	public CombinedSearchViewContainer(final ViewDescription description) {
		super(description);
	}

	@Override
	protected ContainerStrategy createTabbedContainerStrategy() {
		return new SearchViewContainerTabbedContainerStrategy(openNewSearchViewAction, closeAllTabsAction, closeAllTabsButCurrentAction);
	}

	private static class SearchViewContainerTabbedContainerStrategy extends TabbedContainerStrategy {
		/**
		 * Creates a new instance of {@code SearchViewContainerTabbedContainerStrategy}.
		 * @param openNewSearchView
		 * @param closeAllTabs
		 * @param closeAllTabsButCurrent
		 */
		public SearchViewContainerTabbedContainerStrategy(final Action openNewSearchView, final Action closeAllTabs, final Action closeAllTabsButCurrent) {
			super(openNewSearchView, closeAllTabs, closeAllTabsButCurrent);
		}
	}

	private static class OpenNewSearchViewAction extends AbstractNodeSelectionAction {
		private static final String ICON_RESOURCE = "images/icon_search.png";
		private static final String ICON_LARGE_RESOURCE = "images/icon_search_large.png";
		private SearchActionHelper helper = new SearchActionHelper();

		/**
		 * Creates a new instance of {@code OpenNewSearchViewAction}.
		 */
		public OpenNewSearchViewAction() {
			super(ICON_RESOURCE, ICON_LARGE_RESOURCE, -1);
			putValue(Action.ACTION_COMMAND_KEY, "openNewSearchView");
			setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.OpenNewSearchViewAction.Name"));
			// UIManager.getInt yields 0 when the key holds no Integer, leaving the F shortcut
			// without a modifier.
			final int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
			final KeyStroke shortCut = KeyStroke.getKeyStroke('F', menuShortcutKeyMask);
			setAcceleratorKey(shortCut);
			setEnabled(true);
		}

		public void actionPerformed(final ActionEvent e) {
			helper.handleAction(getParentFrame(e), getSelectedNodes());
		}
	}

	/**
	 * Inner rather than static, because its action reaches the container's model through
	 * closeAllTabsButCurrent.
	 */
	private class CloseAllTabsAction extends AbstractNodeSelectionAction {
		/**
		 * Creates a new instance of {@code CloseAllTabsAction}.
		 */
		public CloseAllTabsAction() {
			super(null, -1);
			final int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
			final KeyStroke shortCut = KeyStroke.getKeyStroke('W', menuShortcutKeyMask | KeyEvent.SHIFT_DOWN_MASK);
			setAcceleratorKey(shortCut);
			putValue(Action.ACTION_COMMAND_KEY, "closeAllTabs");
			setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.CloseAllTabsAction.Name"));
			setEnabled(true);
		}

		public void actionPerformed(final ActionEvent e) {
			final SearchView activeSearchView = closeAllTabsButCurrent();
			// Null means no search view exists and a non-search view is selected, so there is
			// nothing to reset.
			if (activeSearchView == null) {
				return;
			}
			activeSearchView.clearSearch();
			activeSearchView.selectFirstView();
			// After clearing and returning to the first view, the search root is widened to the
			// project node of the current root. If that lookup fails, the exception is swallowed
			// and the root stays as it was.
			try {
				ProjectNode projectNode = JXDKUtilities.getProjectNode(activeSearchView.getSearchRoot());
				activeSearchView.setSearchRoot(projectNode);
			} catch (CommandFailedException e1) {
			}
		}
	}

	private class CloseAllTabsButCurrentAction extends AbstractNodeSelectionAction {
		/**
		 * Creates a new instance of {@code CloseAllTabsButCurrentAction}.
		 */
		public CloseAllTabsButCurrentAction() {
			super(null, -1);
			putValue(Action.ACTION_COMMAND_KEY, "CloseAllTabsButCurrent");
			setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.CloseAllTabsButCurrentAction.Name"));
			setEnabled(true);
		}

		public void actionPerformed(final ActionEvent e) {
			// The returned view is ignored. Unlike CloseAllTabsAction, its search and root are
			// left as they are, except when a non-search view is selected and the kept view is
			// cleared.
			closeAllTabsButCurrent();
		}
	}

	private SearchView closeAllTabsButCurrent() {
		final View selectedView = getModel().getSelectedView();
		// Every search view except the selected one is a candidate; a null selection matches no
		// view, so all search views qualify and the else branch below runs.
		final List<SearchView> viewToRemove = new ArrayList<>();
		for (View view : getModel().getAllViews()) {
			if (view instanceof SearchView && view != selectedView) {
				viewToRemove.add((SearchView) view);
			}
		}

		SearchView activeSearchView;
		if (selectedView instanceof SearchView) {
			activeSearchView = (SearchView) selectedView;
		}
		else {
			// With a non-search view selected, the first other search view is kept and cleared
			// instead; nothing is done when no search view exists.
			if (viewToRemove.isEmpty()) {
				return null;
			}
			// Example: tabs S1, X, S2 with non-search X selected give candidates S1 and S2; S1 is
			// kept and cleared, S2 is removed, and X stays open.
			activeSearchView = viewToRemove.get(0);
			activeSearchView.clearSearch();
		}

		for (View view : viewToRemove) {
			// The kept view is skipped here because in the else branch it is also in the candidate
			// list.
			if (view != activeSearchView) {
				getModel().removeView(view);
			}
		}
		return activeSearchView;
	}
}
