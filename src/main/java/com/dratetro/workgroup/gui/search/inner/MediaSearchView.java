/*
 * Search view for media whose result panel builds its node producer through the media search pane,
 * from the search root's project and the search model. The pane items come from the project's
 * media item set, wrapped in a simple configuration.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;
import com.dratetro.workgroup.gui.search.MediaSearchPane;
import com.dratetro.workgroup.gui.search.SearchContext;
import com.dratetro.workgroup.gui.search.SearchResultPanel;

import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.search.SimpleSearchPaneConfiguration;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;

final class MediaSearchView extends AbstractInnerSearchView<SimpleSearchPaneConfiguration> {

  private final String id;

  MediaSearchView (SearchViewModel model, String id) {
    super(model);
    if (id == null) {
      throw new NullPointerException("id");
    }

    this.id = id;
    // Installed once in the constructor, so every search run by this view gets its results through
    // the media pane's producer.
    getResultView().getResultPanel().setProducerFactory(new SearchResultPanel.ProducerFactory() {
      @Override
      public NodeProducer createProducer (SearchContext context) throws CommandFailedException {
        return MediaSearchPane.createNodeProducer(JXDKUtilities.getProjectNode(context.getSearchRoot()), context.getSearchModel());
      }
    });
  }

  @Override
  public SimpleSearchPaneConfiguration loadSearchPaneConfiguration(SearchViewContext context) throws CommandFailedException {
    return new SimpleSearchPaneConfiguration(AvSearchUtilities.createMediaItems(context.getProjectNode()), null);
  }

  @Override
  public SearchModelProvider createSearchProvider(SearchViewContext context, SimpleSearchPaneConfiguration configuration) {
    return new MediaSearchPane(id, configuration);
  }

}
