package com.dratetro.extensions.search;

import java.util.EventObject;

/**
 * A start, stop, clear or save request of a search view.
 */
public class SearchViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public SearchViewEvent(InnerSearchView source) {
        super(source);
    }

    /**
     * The cast holds because the only constructor takes an InnerSearchView as the source.
     */
    public InnerSearchView getView() {
        return (InnerSearchView) getSource();
    }
}
