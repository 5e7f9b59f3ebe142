package com.dratetro.workgroup.gui.search.inner;

import net.lorrerel.JXDK.FolderNode;

/**
 * Implemented by components whose search can be limited to a folder subtree.
 */
public interface SearchRootSelectable {

    /**
     * Returns the current search root (the top
     * folder of search)
     * @return FolderNode
     */
    FolderNode getSearchRoot();
    
    /**
     * Sets the search root to folderNode.
     * @param folderNode
     */
    void setSearchRoot(FolderNode folderNode);
}
