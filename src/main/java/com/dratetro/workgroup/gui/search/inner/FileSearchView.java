/*
 * Search view for file nodes that keeps every result outside the asset file and link node classes,
 * both in its default filter menu model and in the filter it builds. Its pane is an extended
 * search pane holding the project's file search items.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;
import com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder;

import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.SearchPaneConfiguration;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

final class FileSearchView extends AbstractInnerSearchView {

  private final String id;

  FileSearchView (SearchViewModel model, String id) {
    super(model, FilterMenuBuilder.createDefaultFilterModel(createFileFilter()));

    if (id == null) {
      throw new NullPointerException("id");
    }

    this.id = id;
  }

  /**
   * Static because the constructor needs it in the super call, before the instance exists; the
   * class filter accepts asset file and link nodes, and the negation keeps everything else.
   */
  private static NodeFilter createFileFilter () {
    ClassNodeFilter assetFilter = new ClassNodeFilter(AbstractAssetFileNode.class);
    assetFilter.accept(LinkNode.class);
    return Filters.not(assetFilter);
  }

  @Override
  protected NodeFilter createFilter () {
    // The file exclusion is ANDed with the inherited filter, so inherited or user-chosen filters
    // can only narrow the results and never bring back asset or link nodes.
    NodeFilter filter = super.createFilter();
    return ViewFilterFactory.and(createFileFilter(), filter);
  }

  @Override
  public SearchPaneConfiguration loadSearchPaneConfiguration(SearchViewContext context) {
    return new SearchPaneConfiguration(AvSearchUtilities.createFileSearchPaneItems(context.getProjectNode()));
  }

  @Override
  public SearchModelProvider createSearchProvider(SearchViewContext context, SearchPaneConfiguration configuration) {
    ExtendedSearchPane pane = new ExtendedSearchPane(id, configuration);
    pane.setName("file.search.pane");
    return pane;
  }

}
