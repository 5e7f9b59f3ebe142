package com.dratetro.extensions.search;

/**
 * Creates one kind of search view of the search panel.
 */
public interface InnerSearchViewFactory {

    /**
     * The InnerSearchView constructor refuses a null model.
     */
    InnerSearchView createView(SearchViewModel model);

    SearchViewInfo getViewInfo();

    /** Whether the search is offered for the project (and hosts) of the parameter. */
    boolean isViewAvailable(AvailableParameter parameter) throws Exception;
}
