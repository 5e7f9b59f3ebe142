package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.workgroup.gui.search.inner.SearchTypeChooser.Element;

import java.util.List;

import net.lorrerel.common.Lists;

/**
 * Outcome of one load: the views, the context they were inited with, and whether the project
 * changed.
 */
public class SearchViewLoaderResult {
	/**
	 * Starts as an empty list, so the first reuse of a fresh result yields no views.
	 */
	private List<Element> elements = Lists.newArrayList();
	/** {@code true} if this is another project then the previous one. */
	private boolean projectHasChanged = true;
	private SearchViewContext searchViewContext;
	
	public SearchViewContext getSearchViewContext() {
		return searchViewContext;
	}
	
	public void setSearchViewContext(SearchViewContext searchViewContext) {
		this.searchViewContext = searchViewContext;
	}
	
	public boolean isProjectHasChanged() {
		return projectHasChanged;
	}
	
	/** {@code true} if this is another project then the previous one. */
	public void setProjectHasChanged(boolean projectHasChanged) {
		this.projectHasChanged = projectHasChanged;
	}

	public List<Element> getElements() {
		return elements;
	}

	/**
	 * Package-private: only the loader sets the views.
	 */
	void setElements(List<Element> elements) {
		this.elements = elements;
	}
}
