/*
 * Holds three shared filters that reject nodes whose project lacks the capability a versioning
 * action needs: folder versioning, structure versioning and label management. Each filter looks up
 * the project through JXDKUtilities and asks it hasCapability. None of them needs property keys
 * prefetched.
 */
package net.lorrerel.JXDK.filters;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.CapabilityType;

/** Filters that check the capabilities of the project a node belongs to, so that versioning
 *  actions that are not supported can be rejected.
 *  The folder versioning filter always accepts non folder nodes.
 */

public interface VersionControlNodeFilters {

    
    /**
     * These are single shared instances; the filter classes hold no state.
     */
    public static final NodeFilter folderVersioningFilter = new FolderVersioningNodeFilter();
    public static final NodeFilter structureVersioningFilter = new StructureVersioningNodeFilter();
    public static final NodeFilter labelManagementFilter = new LabelManagementNodeFilter();
    
    
    public static class FolderVersioningNodeFilter implements NodeFilter {
        public boolean accept(Node node) throws CommandFailedException {
            // Only connected version control folders are tested; every other node, including
            // folders that are not connected, is accepted.
            if((node instanceof VersionControlFolderNode) && (JXDKUtilities.isConnected(node))) {
                if (!JXDKUtilities.getProjectNode(node).hasCapability(CapabilityType.FOLDER_VERSIONING_CAPABLE)) return false;
               
            } return true;     
        }
        public Collection<PropertyKey> getKeys() { return Collections.emptySet(); }
    }

    public static class StructureVersioningNodeFilter implements NodeFilter {
        public boolean accept(Node node) throws CommandFailedException {
            // A fresh mime filter is built on each call, and the sequence check only runs when the
            // capability check succeeds, since && short-circuits.
            NodeFilter not_a_sequence = Filters.rejectMimeTypes(InterplayMimeType.SEQUENCE);
            return (JXDKUtilities.getProjectNode(node).hasCapability(CapabilityType.STRUCTURE_VERSIONING_CAPABLE))
                    && ( not_a_sequence.accept(node));
            
           }
        public Collection<PropertyKey> getKeys() { return Collections.emptySet(); }
    }
    
    public static class LabelManagementNodeFilter implements NodeFilter {
        public boolean accept(Node node) throws CommandFailedException {
            // isConnected is tested first so that the project node is only looked up for connected
            // nodes.
            return  (JXDKUtilities.isConnected(node)) && 
                       (JXDKUtilities.getProjectNode(node).hasCapability(CapabilityType.LABEL_MANAGEMENT_CAPABLE));

        }
        public Collection<PropertyKey> getKeys() { return Collections.emptySet(); }
    }
    
 
    
}
