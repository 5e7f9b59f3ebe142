/*
 * Carries a fixed set of delete settings: eight flags, an OMF delete policy and an optional
 * workspace restriction. Every field is final and is set once in the constructor, which rejects a
 * null policy but accepts a null workspace parameter. WorkspaceParameter uses a null result from
 * getWorkspaces to mean "all workspaces", and DO_NOT_USE_WORKSPACES is a ready-made instance of
 * that case. toString reports the properties through ToStringHelper.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.commands.delete.OmfDeletePolicy;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.common.ToStringHelper;

public class DeleteOptions {
    private final boolean overrideMedia;
    private final boolean overrideMetaData;
    private final boolean affinityFlag;
    private final boolean includeRefAssets;
    private final boolean forceLockedDeletion;
    private final boolean deleteLocalCopy;
    private final boolean deleteBrokenLinks;
    private final boolean deleteFolderIfEmpty;
    private final OmfDeletePolicy omfDeletePolicy;
    private final WorkspaceParameter workspaceParameter;
	/**
	 * Empty list with allSelected true, so getWorkspaces on it returns null rather than the empty
	 * list.
	 */
	public final static WorkspaceParameter DO_NOT_USE_WORKSPACES =
        new WorkspaceParameter(Collections.<String>emptyList(), true);
	
    
    public static class WorkspaceParameter {
        private final boolean allSelected;
        private final Collection<String> workspaces;

        public WorkspaceParameter(Collection<String> workspaces, boolean allSelected) {
            // A null collection is refused even when allSelected is true, although the collection
            // is then never returned.
            if (workspaces == null) {
                throw new NullPointerException("workspaces");
            }
            this.allSelected = allSelected;
            // A read-only view, not a copy: later changes to the caller's collection still show
            // through it.
            this.workspaces = Collections.unmodifiableCollection(workspaces);
        }

        public Collection<String> getWorkspaces() {
            // Callers must treat null as "no restriction to particular workspaces"; an empty
            // collection with allSelected false is returned as empty.
            return allSelected ? null : workspaces;
        }
    }


    /**
     * The boolean order here differs from the field order: deleteBrokenLinks and
     * deleteFolderIfEmpty come before deleteLocalCopy, so positional arguments must follow this
     * signature.
     */
    public DeleteOptions(boolean overrideMedia,
                         boolean overrideMetaData,
                         boolean affinityFlag,
                         boolean includeRefAssets,
                         boolean forceLockedDeletion,
                         boolean deleteBrokenLinks,
                         boolean deleteFolderIfEmpty,
                         boolean deleteLocalCopy,
                         OmfDeletePolicy omfDeletePolicy, 
                         WorkspaceParameter workspaceParameter) {
     
    	if (omfDeletePolicy == null) {
    		throw new NullPointerException("omfDeletePolicy");
    	}
    	
    	this.overrideMedia = overrideMedia;        
        this.overrideMetaData = overrideMetaData;
        this.affinityFlag = affinityFlag;
        this.includeRefAssets = includeRefAssets;
        this.forceLockedDeletion = forceLockedDeletion;
        this.deleteBrokenLinks = deleteBrokenLinks;
        this.deleteFolderIfEmpty = deleteFolderIfEmpty;
        this.deleteLocalCopy = deleteLocalCopy;
        this.omfDeletePolicy = omfDeletePolicy;
        // May be null; getWorkspaceParameter then returns null, unlike DO_NOT_USE_WORKSPACES.
        this.workspaceParameter = workspaceParameter;
    }    

    public boolean isOverrideMedia() {
        return overrideMedia;
    }
    
    public boolean isOverrideMetaData() {
        return overrideMetaData;
    }
    
    public boolean isAffinityFlag() {
        return affinityFlag;        
    }
    
    public boolean getIncludeRefAssets() {
        return includeRefAssets;
    }
    
    public boolean isForceLockedDeletion() {
        return forceLockedDeletion;
    }   
    
    public boolean isDeleteLocalCopy() {
        return deleteLocalCopy;
    }
    
    public boolean isDeleteBrokenLinks() {
        return deleteBrokenLinks;
    }
    
    public boolean isDeleteFolderIfEmpty() {
        return deleteFolderIfEmpty;
    }
    
    public OmfDeletePolicy getOmfDeletePolicy() {
    	return omfDeletePolicy;
    }
    
    public WorkspaceParameter getWorkspaceParameter() {
        return workspaceParameter;
    }
    
	@Override
	public String toString() {
		// The output is built from this object's properties by ToStringHelper, so it reflects the
		// getters above.
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
