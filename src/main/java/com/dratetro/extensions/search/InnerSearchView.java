package com.dratetro.extensions.search;

import javax.swing.JComponent;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * One kind of search in the search panel. The panel's buttons start, stop, clear and save the
 * search; the view hears them as {@link SearchViewEvent}s. {@link #initView} hands in the context
 * (off the GUI thread) whenever the search root changes.
 */
public abstract class InnerSearchView extends View {

    private final SearchViewModel searchViewModel;
    private final SearchViewEventSupport eventSupport = new SearchViewEventSupport();
    /**
     * Volatile because initView sets it off the GUI thread while the GUI thread may read it
     * through getContext.
     */
    private volatile SearchViewContext context;

    protected InnerSearchView(SearchViewModel model) {
        if (model == null) throw new NullPointerException("model");
        this.searchViewModel = model;
    }

    public SearchViewModel getSearchViewModel() {
        return searchViewModel;
    }

    public SearchViewContext getContext() {
        return context;
    }

    /**
     * Final, so the context is always stored before a subclass hears of it. A null context is
     * refused, so oldContext is null only on the first call.
     */
    public final void initView(SearchViewContext context) throws Exception {
        if (context == null) throw new NullPointerException("context");
        SearchViewContext old = this.context;
        // Set before contextChanged runs; if contextChanged throws, the new context stays set
        // anyway.
        this.context = context;
        contextChanged(old, context);
    }

    /**
     * Called off the GUI thread with the new context; oldContext is null the first time.
     */
    protected abstract void contextChanged(SearchViewContext oldContext, SearchViewContext context) throws Exception;

    public void addSearchViewListener(SearchViewListener l) {
        eventSupport.addSearchViewListener(l);
    }

    public void removeSearchViewListener(SearchViewListener l) {
        eventSupport.removeSearchViewListener(l);
    }

    /** Checked before a search starts; false keeps the search from starting. */
    public final boolean prepareSearch() {
        // Final, so the panel's check always goes through prepareSearchImpl, the method subclasses
        // override.
        return prepareSearchImpl();
    }

    /** Checks the search input; false keeps the search from starting. */
    protected boolean prepareSearchImpl() {
        return true;
    }

    public void startSearch() {
        // Every call sends a new event with this view as its source; what the search does is up to
        // the listeners.
        eventSupport.dispatchStart(new SearchViewEvent(this));
    }

    public void stopSearch() {
        eventSupport.dispatchStop(new SearchViewEvent(this));
    }

    public void clearSearch() {
        eventSupport.dispatchClear(new SearchViewEvent(this));
    }

    public void saveSearch() {
        eventSupport.dispatchSave(new SearchViewEvent(this));
    }

    /**
     * Enabled by default; a subclass overrides this to disable the button.
     */
    public boolean isSearchEnabled() {
        return true;
    }

    public boolean isClearEnabled() {
        return true;
    }

    public boolean isSaveEnabled() {
        return true;
    }

    /** Whether the panel offers the remote hosts of the federated search for this view. */
    public boolean showRemoteSearchChooser() {
        return true;
    }

    /** Shown instead of the search root chooser; null keeps the chooser. */
    public JComponent getInfoPanel() {
        return null;
    }

    /** Search roots this view accepts; null accepts all. */
    public NodeFilter getSearchRootSelectionFilter() {
        return null;
    }

    /** Frees what the view holds when the search panel drops it. */
    public void dispose() {
    }
}
