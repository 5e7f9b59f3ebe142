package net.lorrerel.GUI.actions;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.security.NodePermission;

/**
 * Enable-checker for some action. Evaluates all selected nodes for a given permission
 * and allows the action only if the respective permission is granted for all of the selected nodes.
 */
public class PermissionEnableChecker extends AbstractActionEnableChecker {

    
    // the permission which must be checked for
    private final NodePermission permission;
    
    // an optional filter instance; if given, nodes must pass this filter before they are evaluated with #permission
    private final NodeFilter nodeFilter;
    
    
    
    /**
     * Creates a new permission-enabler which handles multiselect-events.
     */
    public PermissionEnableChecker( NodePermission p ) {
        // Multi-selection is allowed by default; a node passes only if it has the permission.
        this( p, true );
    }

    
    
    /**
     * Creates a new permission-enabler which handles multiselect-events.
     */
    public PermissionEnableChecker( NodePermission p, NodeFilter filter ) {
        this( p, filter, true );
    }
    
    
    
    /**
     * Creates a new permission-enabler; multiSelect tells whether multi-selection is allowed.
     */
    public PermissionEnableChecker( NodePermission p, boolean multiSelect ) {
        this( p, null, multiSelect );
    }

    
    /**
     * Creates a new permission-enabler; multiSelect tells whether multi-selection is allowed.
     */
    public PermissionEnableChecker( NodePermission p, NodeFilter f, boolean multiSelect ) {
        // A permission is mandatory; only the filter may be null.
        if( p==null ) {
            throw new NullPointerException("p");
        }
        
        permission = p;
        nodeFilter = f;
        
        setMultiSelectionAllowed( multiSelect );
        // Update events are handled so the enabled state follows changes to the selected nodes.
        setHandleUpdateEvents( true );
    }

    
    
    public final NodePermission getNodePermission() {
        return permission;
    }
    
    
    
    public final NodeFilter getNodeFilter() {
        return nodeFilter;
    }
    
    
    
    public final boolean acceptNode(Node node) throws CommandFailedException {
        // The filter runs first, so nodes it rejects are not checked against the security manager
        // at all.
        if( nodeFilter!=null && !nodeFilter.accept(node) ) {
            return false;
        }
        
        return node.getSecurityManager().check(node, permission);
    }
    
    
    
    public Collection getKeys() {
        // Only the filter may need prefetched keys; without a filter nothing needs fetching.
        Collection keys = Prefetchable.NO_KEYS_NEEDED;
        if( nodeFilter!=null ) {
            keys = nodeFilter.getKeys();
        }
        return keys;
    }
    
}
