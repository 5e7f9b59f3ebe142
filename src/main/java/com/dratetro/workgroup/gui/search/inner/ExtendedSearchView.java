/*
 * Search view whose pane items come from the project's extended search item set, with phonetic
 * search added when the context offers it. The pane configuration is loaded per context. When a
 * connected project's item identifiers differ from the ones shown, the pane is updated on the
 * Swing thread. A phonetic handler is attached to the result view the first time a context with
 * the phonetic feature appears. Search preparation hands off to the pane's own model validation.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.SearchPaneConfiguration;
import net.lorrerel.GUI.search.SearchPaneItem;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.common.DebugUtilities;

final class ExtendedSearchView extends AbstractInnerSearchView {

  private static final Logger LOG = Logger.getLogger(ExtendedSearchView.class.getName());

  private final String id;

  /**
   * Created lazily in contextChanged and kept for the life of the view; null until a context with
   * the phonetic feature is seen.
   */
  private PhoneticSearchHandler phoneticSearchHandler;

  ExtendedSearchView (SearchViewModel model, String id) {
    super(model);
    if (id == null) {
      throw new NullPointerException("id");
    }
    this.id = id;
  }

  @Override
  public SearchPaneConfiguration loadSearchPaneConfiguration(SearchViewContext context) throws CommandFailedException {
    // The phonetic service is looked up only when the context advertises the feature; otherwise
    // null is passed and the items are built without it.
    boolean phoneticSearchEnabled = context.hasAttribute(SearchViewContext.Feature.PHONETIC_SEARCH);
    PhoneticSearchService phoneticSearchService = phoneticSearchEnabled ? context.getAttribute(PhoneticSearchService.class) : null;
    return new SearchPaneConfiguration(AvSearchUtilities.createExtendedSearchPaneItems(context.getProjectNode(), phoneticSearchService));
  }

  @Override
  public SearchModelProvider createSearchProvider(SearchViewContext context, SearchPaneConfiguration configuration) {
    ExtendedSearchPane pane = new ExtendedSearchPane(id, configuration);
    pane.setName("extended.search.pane");
    return pane;
  }

  @Override
  protected boolean prepareSearchImpl() {
    // The provider here is the pane built by createSearchProvider, so the cast holds; a false
    // validation result stops the search from being prepared.
    ExtendedSearchPane searchPane = (ExtendedSearchPane)getSearchProvider();
    return searchPane.validateSearchModel();
  }

  @Override
  protected void contextChanged (SearchViewContext oldContext, SearchViewContext context) throws Exception {
    super.contextChanged(oldContext, context);

    if (context != null) {
      // The null check makes this a one-time install: later contexts, with or without the feature,
      // leave the existing handler in place.
      if (context.hasAttribute(SearchViewContext.Feature.PHONETIC_SEARCH) && phoneticSearchHandler == null) {
        PhoneticSearchService phoneticSearchService = context.getAttribute(PhoneticSearchService.class);
        phoneticSearchHandler = new PhoneticSearchHandler(getResultView(), phoneticSearchService);
        phoneticSearchHandler.install();
      }
    }
  }

  @Override
  protected void refreshContent(SearchViewContext context) {
    // Must run off the Swing thread because it loads the configuration synchronously and then
    // blocks in invokeAndWait, which throws if called on the Swing thread.
    DebugUtilities.assertIsNotGuiThread();
    super.refreshContent(context);
    try {
      // Nothing is reloaded for a missing or disconnected project, so the pane keeps its previous
      // items.
      if (context.getProjectNode() != null && context.getProjectNode().isConnected()) {
        final SearchPaneConfiguration searchPaneConfiguration = loadSearchPaneConfiguration(context);
        if (updateNeeded(searchPaneConfiguration, getSearchPaneConfiguration())) {
          // Pane items and the stored configuration are replaced together on the Swing thread, so
          // the next updateNeeded call compares against what is shown.
          SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              ((ExtendedSearchPane)getSearchProvider()).setItems(searchPaneConfiguration.getItems());
              setSearchPaneConfiguration(searchPaneConfiguration);
            }
          });
        }
      }
    }
    catch (InterruptedCommandException ex) {
      // ignore
    }
    catch (InterruptedException ex) {
      // ignore
    }
    catch (Exception ex) {
      // Interruptions end the refresh silently; any other failure is logged and reported to the
      // user, and the old items stay.
      LOG.log(Level.SEVERE, "", ex);
      ShowMessageDialogInvoker.handleException(ex);
    }
  }

  /**
   * Compares identifiers by position only: [a, b] against [a, c] returns true at index 1, and [a,
   * b] against [b, a] also returns true. Equal identifiers in the same order return false even if
   * other item properties changed.
   */
  private boolean updateNeeded (SearchPaneConfiguration configuration, SearchPaneConfiguration oldConfiguration) {
    List<SearchPaneItem> items = configuration.getItems();
    List<SearchPaneItem> oldItems = oldConfiguration.getItems();
    if (items.size() != oldItems.size()) {
      return true;
    }
    else if (items.size() == oldItems.size()) {
      for (int index = 0, count = items.size(); index < count; ++index) {
        SearchPaneItem item = items.get(index);
        SearchPaneItem oldItem = oldItems.get(index);
        if (!item.getIdentifier().equals(oldItem.getIdentifier())) {
          return true;
        }
      }
    }

    return false;
  }

}
