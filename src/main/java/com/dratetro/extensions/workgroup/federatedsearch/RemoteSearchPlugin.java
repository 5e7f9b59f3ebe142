package com.dratetro.extensions.workgroup.federatedsearch;

/**
 * The interface of a Remote Search Plug-In.
 *
 * A plugin can be registered for a federated search currently performed on the client
 * including the current search expression. Implementation should decide how to use this expression
 * and create a meaningful result. 
 */
public interface RemoteSearchPlugin {

	/**
	 * Executes a search on behalf of current expression and context.
     *
     * Implementations must check whether the expression can be used for a successful search.
	 * Something should be represented even if no results can be found.
     *
	 * @param context The context for the search which contains the current search expression.
	 */
	void startSearch(RemoteSearchContext context);
	
	/**
	 * The display name of this remote search.
	 * 
	 * @return The display name.
	 */
	String getName();
}
