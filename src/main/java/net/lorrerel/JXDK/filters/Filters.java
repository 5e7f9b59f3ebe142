/*
 * Supplies ready-made NodeFilter instances and the means to build them: the shared ACCEPT_ALL and
 * REJECT_ALL constants, the not, and and or combinators that wrap other filters, and factories for
 * filters on mime type, project capabilities, synced project type and synced project GUID. Each
 * filter pairs an accept test with getKeys, which lists the property keys to prefetch before
 * accept runs. The combinators pass through or merge their children's keys via getKeys(filter1,
 * filter2). Null filter or collection arguments end in a NullPointerException.
 */
package net.lorrerel.JXDK.filters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.connection.CapabilityType;

public class Filters {


    /** This filter only returns true. */
    public static final NodeFilter ACCEPT_ALL = new NodeFilter() {
        public boolean accept(Node node) { return true; }
        public Collection<PropertyKey> getKeys() {return Prefetchable.NO_KEYS_NEEDED;}
    };


    /** This filter only returns false. */
    public static final NodeFilter REJECT_ALL = new NodeFilter() {
        public boolean accept(Node node) { return false; }
        public Collection<PropertyKey> getKeys() {return Prefetchable.NO_KEYS_NEEDED;}
    };


    /** This class will only create static filters, which makes the use of a constructur pointless. */
    private Filters() { /* do not create instances of this class */ }



    /**
     * This static method will return a NodeFilter that delegates the accept() method call
     * to the specified filter and does return the oposite value. 
     */
    public static NodeFilter not(final NodeFilter filter) {
        // Keys are passed through unchanged because the negated filter reads the same properties.
        if(filter==null)  throw new NullPointerException();
        return new NodeFilter() {
            public boolean accept(Node node) throws CommandFailedException { return ! filter.accept(node); }
            public Collection<PropertyKey> getKeys() { return filter.getKeys(); }
        };
    }


    /**
     * This static method will return a NodeFilter that delegates the accept() method call
     * to the two specified filters as long both filters return true.
     * It will return false if at least on of the two filter returns false.
     */
    public static NodeFilter and(final NodeFilter filter1, final NodeFilter filter2) {
        if(filter1==null || filter2 == null)  throw new NullPointerException();       
        return new NodeFilter() {  
            public boolean accept(Node node) throws CommandFailedException { 
                // && short-circuits: when filter1 rejects, filter2 is never called, so any
                // CommandFailedException it could throw is not raised.
                return filter1.accept(node) && filter2.accept(node); 
            }
            public Collection<PropertyKey> getKeys() {
                return Filters.getKeys(filter1,filter2);
            }
        };
    }


    /** This static method will return a NodeFilter that delegates the accept() method call
     *  to the two specified filters. It will return true as long as at least on of the two
     *  filters returns true.
     */
    public static NodeFilter or(final NodeFilter filter1, final NodeFilter filter2) {
        if(filter1==null || filter2 == null)  throw new NullPointerException();              
        return new NodeFilter() { 
            public boolean accept(Node node) throws CommandFailedException { 
                // || short-circuits: when filter1 accepts, filter2 is not called.
                return filter1.accept(node) || filter2.accept(node); 
            }
            public Collection<PropertyKey> getKeys() { 
                return Filters.getKeys(filter1,filter2);
            }
        };
    }



    public static NodeFilter acceptMimeTypes(InterplayMimeType ...types) {
        // With no types nothing could match, so the shared REJECT_ALL is returned; a null array
        // throws NullPointerException at types.length. Arrays.asList keeps the varargs array as
        // its backing store.
        if(types.length>0) {
            return new MimeTypeFilter(Arrays.asList(types),false);
        } else {
            return REJECT_ALL;
        }
    }

    public static NodeFilter rejectMimeTypes(InterplayMimeType ... types) {
        // With no types nothing is excluded, so every node passes and ACCEPT_ALL is returned.
        if(types.length>0) {
            return new MimeTypeFilter(Arrays.asList(types),true);
        } else {
            return ACCEPT_ALL;
        }
    }
    
    public static NodeFilter acceptCapabilityTypes(CapabilityType ... capabilityTypes) {
        // An empty list yields a filter that accepts any node that has a project node.
        return new CapabilityFilter(Arrays.asList(capabilityTypes));
    }
    
    
    public static NodeFilter acceptSyncedProjectTypes(Collection<JXDKConstants.SyncedProjectType> syncedFolderTypes) {
        return new SyncedProjectTypeFilter(syncedFolderTypes);
    }

    public static NodeFilter acceptSyncedProjectNodeGuids(Collection<String> guids ) {
        return new SyncedProjectNodeGuidFilter(guids);
    }
    

    public static Collection<PropertyKey> getKeys(NodeFilter filter1, NodeFilter filter2) {
        Collection<PropertyKey> keys1 = filter1.getKeys();
        Collection<PropertyKey> keys2 = filter2.getKeys();
        // Sizing the set to the sum of both sizes avoids rehashing, and the HashSet drops keys the
        // two filters share; for example, 2 and 3 keys with one in common give 4.
        Collection<PropertyKey> allKeys = new HashSet<PropertyKey>(keys1.size()+keys2.size());
        allKeys.addAll(keys1);
        allKeys.addAll(keys2);
        // The merged set is wrapped as unmodifiable so callers cannot change it.
        return Collections.unmodifiableCollection(allKeys);
    }


    /**
     * Holds a type list and a reject flag; the flag switches the test between a whitelist and a
     * blacklist.
     */
    private static class MimeTypeFilter implements NodeFilter {
        private final Collection<InterplayMimeType> types;
        private final boolean reject;

        private MimeTypeFilter(Collection<InterplayMimeType> types, boolean reject) {
            if(types==null) throw new NullPointerException("types");
            this.types = types;
            this.reject = reject;
        }

        public boolean accept(Node node) throws CommandFailedException {
            String typeAsString = MimeTypeAttribute.getInstance().get(node,null);  
            // A node without a mime type attribute is treated as UNKNOWN, so
            // acceptMimeTypes(UNKNOWN) accepts such nodes and rejectMimeTypes(UNKNOWN) rejects
            // them.
            InterplayMimeType type = (typeAsString==null) ? InterplayMimeType.UNKNOWN : InterplayMimeType.get(typeAsString);

            if(reject) {
                // In reject mode, any listed type equal to the node's type rejects the node;
                // otherwise the node passes.
                for(InterplayMimeType rejected: types) if(type.equals(rejected)) return false;
                return true;
            } else {
                for(InterplayMimeType accepted: types) if(type.equals(accepted)) return true;
                return false;
            }          
        }

        /**
         * The prefetch keys are the ones the mime type attribute needs for its lookup in accept.
         */
        public Collection<PropertyKey> getKeys() { return MimeTypeAttribute.getInstance().getKeys(); }      

    }
    
    public static class CapabilityFilter implements NodeFilter {
        private final Collection<CapabilityType> capabilityTypes;
        
        private CapabilityFilter(Collection<CapabilityType> capabilityTypes) {
            if(capabilityTypes==null) throw new NullPointerException("capabilityTypes");
            this.capabilityTypes = capabilityTypes;
        }

        public boolean accept(Node node) throws CommandFailedException {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            // A node for which no project node is found is rejected before any capability is
            // checked.
            if(project==null) return false;
            // Every listed capability is required: a single missing capability rejects the node.
            for(CapabilityType capabilityType: capabilityTypes) {
                if(!project.hasCapability(capabilityType)) return false;
            }
            return true;
        }

        /**
         * Capabilities come from the project node, not from node properties, so no keys are listed
         * for prefetching.
         */
        public Collection<PropertyKey> getKeys() { return Collections.emptyList(); }
    } 
    
    public static class SyncedProjectTypeFilter implements NodeFilter {
        private final Collection<JXDKConstants.SyncedProjectType> allowedSyncedFolderTyped;

        public SyncedProjectTypeFilter(Collection<JXDKConstants.SyncedProjectType> allowedSyncedFolderTyped) {
            if((allowedSyncedFolderTyped == null)) throw new NullPointerException("allowedSyncedFolderTyped"); 
            this.allowedSyncedFolderTyped = allowedSyncedFolderTyped;
        } 

        public boolean accept(Node node) throws CommandFailedException {
            // A missing SYNCED_PROJECT_TYPE property falls back to the empty string, which the
            // next line rejects.
            String value = node.properties().get(PropertyKey.SYNCED_PROJECT_TYPE, "").toString();
            if (value.equals(""))  return false;
                for(JXDKConstants.SyncedProjectType type : allowedSyncedFolderTyped) {
                  // The match ignores case against the enum's toString, so a property value "abc"
                  // matches a type whose toString is "ABC".
                  if (value.compareToIgnoreCase(type.toString()) == 0) {                  
                      return true;
                  }
            }
               
            return false;
        }

        public Collection<PropertyKey> getKeys() { return Collections.emptyList(); }   
    
    }
    
    public static class SyncedProjectNodeGuidFilter implements NodeFilter {
        private final Collection<String> allowedGuids;

        public SyncedProjectNodeGuidFilter(Collection<String> allowedGuids) {
            if((allowedGuids == null)) throw new NullPointerException("allowedGuids"); 
            this.allowedGuids = allowedGuids;
        } 

        public boolean accept(Node node) throws CommandFailedException {
            // This follows the same pattern as SyncedProjectTypeFilter: a missing
            // SYNCED_PROJECT_GUID gives the empty string and the node is rejected.
            String value = node.properties().get(PropertyKey.SYNCED_PROJECT_GUID, "").toString();
            if (value.equals(""))  return false;
                for(String guid : allowedGuids) {
                  // GUIDs are compared ignoring case; an empty allowedGuids collection rejects
                  // every node.
                  if (value.compareToIgnoreCase(guid.toString()) == 0) {                  
                      return true;
                  }
            }
               
            return false;
        }

        public Collection<PropertyKey> getKeys() { return Collections.emptyList(); }   
    
    }
    

}
