package net.lorrerel.GUI.vcf.event;

import java.awt.Component;

import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.JXDK.FolderNode;

public class NodeSearchEvent extends ViewEvent {
	/**
	 * Passed as the type argument; the type value is not validated here, so other ints are
	 * accepted.
	 */
	public static final int SEARCH_CONTEXT_CHANGED_TYPE = 0;
	public static final int START_SEARCH_TYPE = 1;
	private FolderNode searchRoot;
	private SearchModel model;

	/**
	 * searchRoot and model may be null; no checks are made here.
	 */
	public NodeSearchEvent(Component source, FolderNode searchRoot, SearchModel model, int type) {
		super(source, type);
		this.searchRoot = searchRoot;
		this.model = model;
	}

	/**
	 * Gets the SearchModel which contains the search parameters
	 */
	public SearchModel getSearchModel() {
		return model;
	}
	
	/**
	 * Gets the FolderNode which represent the root in the search
	 * @return The FolderNode which to act as the search root
	 */
	public FolderNode getSearchRoot() {
		return searchRoot;
	}
	
	/**
	 * marks the event as consumed
	 */
	public void consume() {
		super.consume();
	}
	/**
	 * The type for this event
	 */
	public int getType() {
		// Public override of the protected base accessor.
		return super.getType();
	}
}
