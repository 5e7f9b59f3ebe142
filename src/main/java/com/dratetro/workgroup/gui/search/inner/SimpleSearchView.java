/*
 * Builds a simple search pane for the view with the given id. The items come from
 * AvSearchUtilities and are laid out in fixed rows, with an extra phonetic row when the context
 * enables phonetic search. The first time a context with that feature arrives, a
 * PhoneticSearchHandler is installed on the result view, and it is kept for later contexts.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorrerel.GUI.search.SearchPaneItem;
import net.lorrerel.GUI.search.SimpleSearchPane;
import net.lorrerel.GUI.search.SimpleSearchPaneConfiguration;
import net.lorrerel.GUI.search.model.SearchModelProvider;

final class SimpleSearchView extends AbstractInnerSearchView<SimpleSearchPaneConfiguration> {
	private final String id;
	private PhoneticSearchHandler phoneticSearchHandler;

	SimpleSearchView(SearchViewModel node, String id) {
		super(node);
		if (id == null) {
			throw new NullPointerException("id");
		}
		this.id = id;
	}
	
	@Override
	public SimpleSearchPaneConfiguration loadSearchPaneConfiguration(SearchViewContext context) {
		final boolean phoneticSearchEnabled = context.hasAttribute(SearchViewContext.Feature.PHONETIC_SEARCH);
		// The service attribute is read only when the feature flag is present; otherwise null is
		// passed to item creation.
		PhoneticSearchService phoneticSearchService = !phoneticSearchEnabled ? null : context.getAttribute(PhoneticSearchService.class);
		List<SearchPaneItem> items = new ArrayList<SearchPaneItem>(AvSearchUtilities.createSimpleSearchPaneItems(context.getProjectNode(), phoneticSearchService));
		// Each row names items by key, at most two per row. The rows are copied into an ArrayList
		// because Arrays.asList is fixed-size and the phonetic row may be appended.
		List<List<String>> rows = new ArrayList<List<String>>(Arrays.asList(Arrays.asList("AllUserProperties", "Time"), Arrays.asList("Type", "InUSE"), Arrays.asList("Category", "Video")));
		if(phoneticSearchEnabled) {
			rows.add(Arrays.asList("Phonetic"));
		}
		return new SimpleSearchPaneConfiguration(items, rows);
	}

	@Override
	public SearchModelProvider createSearchProvider(SearchViewContext context, SimpleSearchPaneConfiguration configuration) {
		// The pane is created with the id this view was built with.
		return new SimpleSearchPane(id, configuration);
	}

	@Override
	protected void contextChanged(SearchViewContext oldContext, SearchViewContext context) throws Exception {
		super.contextChanged(oldContext, context);
		// The handler is created only once; a later context without the feature, or a null
		// context, leaves an installed handler in place.
		if(context != null && context.hasAttribute(SearchViewContext.Feature.PHONETIC_SEARCH) && phoneticSearchHandler == null) {
			PhoneticSearchService phoneticSearchService = context.getAttribute(PhoneticSearchService.class);
			phoneticSearchHandler = new PhoneticSearchHandler(getResultView(), phoneticSearchService);
			phoneticSearchHandler.install();
		}
	}
}
