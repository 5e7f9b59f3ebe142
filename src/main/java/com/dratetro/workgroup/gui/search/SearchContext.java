package com.dratetro.workgroup.gui.search;

import java.util.List;

import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Context for the search. Specifies some aspects of the search 
 * that a specific to the search UI.
 * However, SearchModel should be used whenever they are shared with
 * other applications.
 * 
 * Use this class to provide settings for SearchView that may change during the 
 * lifetime of SearchView
 * 
 */
public class SearchContext {

    /**
     * The search root node
     */
    private FolderNode searchRoot;
    /**
     * SearchModel to initialize the SearchView with.
     */
    private SearchModel model;
    /**
     * Filter to execute after the search.
     */
    private NodeFilter filter;
    
    /**
     * ViewModifierFilter
     */
    private NodeFilter viewModifierFilter;
    /**
     * A list of remote hosts.
     */
    private List hostList;
    /**
     * Name of the search view/tab
     */
    private String name;
    
    private NodePropertiesContext nodePropertiesContext;
    /**
     * @param searchRoot the search root node, must not be <code>null</code>
     * @param model the search model, must not be <code>null</code>
     */
    public SearchContext(FolderNode searchRoot, SearchModel model) {
        // Both the root and the model are required. The tab name starts as the model's display
        // name and can be changed later through setName.
        super();
        if (searchRoot == null){
            throw new NullPointerException("searchRoot");
        }
        if (model == null){
            throw new NullPointerException("model");
        }
        this.searchRoot = searchRoot;
        this.model = model;
        this.name = model.getDisplayName();
    }
    /**
     * @return Returns the search root.
     */
    public FolderNode getSearchRoot() {
        return searchRoot;
    }
    /**
     * @return Returns the model.
     */
    public SearchModel getSearchModel() {
        return model;
    }
    /**
     * @return name 
     */
    public String getName() {
        return name;
    }
    /**
     * Set a new name for the tab. 
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return Returns the remoteHostList.
     */
    public List getRemoteHostList() {
        // Null until setRemoteHostList is called.
        return hostList;
    }
    /**
     * @param hostList The remote FolderNodes to include in the search.
     */
    public void setRemoteHostList(List hostList) {
        // Stores the given list by reference, so later changes by the caller are visible here.
        this.hostList = hostList;
    }
    /**
     * @return Filter executed after search or <code>null</code>
     */
    public NodeFilter getFilter() {
        return filter;
    }
    /**
     * Set a filter that will be executed after the search. Use to display the search results.
     * The filter may be <code>null</code>.
     * @param filter that should be executed when the search is completed.
     */
    public void setFilter(NodeFilter filter) {
        this.filter = filter;
    }
    
    /** Set the view modifier filter. The filter may be <CODE>null</CODE>.
     */
    public void setViewModifierFilter(NodeFilter viewModifierFilter) {
        this.viewModifierFilter = viewModifierFilter;
    }
    
    /** Get the current viewModifierFilter or <CODE>null</CODE> if no filter has been set.
    */
    public NodeFilter getViewModifierFilter() {
        return viewModifierFilter;
      }    
    

    /**
     * Null until a context is set; none is created by default.
     */
    public NodePropertiesContext getNodePropertiesContext() {
        return nodePropertiesContext;
    }
    
    public void setNodePropertiesContext(NodePropertiesContext nodePropertiesContext) {
        this.nodePropertiesContext = nodePropertiesContext;
    }
}
