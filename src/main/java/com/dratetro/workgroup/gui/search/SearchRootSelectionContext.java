package com.dratetro.workgroup.gui.search;

import net.lorrerel.JXDK.filters.NodeFilter;

/** An interface to implement for a context sensitive filtering on the 
 * selection of a search root.
 */
public interface SearchRootSelectionContext {
    /** Return the node filter for filtering the search root tree selection.
     * 
     * @return A {@link NodeFilter} instance or <code>null</code> if there is 
     * no special filtering for the search root selection required.
     */
    NodeFilter getSearchRootSelectionFilter();
}
