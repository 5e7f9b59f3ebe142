package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response for moving mob links
 */
public class MoveMobLinksResponse implements Response {


    /**
     * added nodes as handles
     */
    private final Collection<Handle> addedNodes;


    /**
     * the remove handles
     */
    private final Collection<Handle> removedNodes;


    /**
     * constructor to set the handles
     * @param addedNodes added nodes as handles
     * @param removedNodes removed node as handles
     */
    public MoveMobLinksResponse(Collection<Handle> addedNodes, Collection<Handle> removedNodes) {
        // Both collections must be non-null; an empty collection is allowed.
        if(addedNodes == null) throw new IllegalArgumentException("addedNodes");
        if(removedNodes == null) throw new IllegalArgumentException("removedNodes");
        // The copies drop duplicate handles and make the response independent of the caller's
        // collections.
        this.addedNodes = new HashSet<>(addedNodes);
        this.removedNodes = new HashSet<>(removedNodes);
    }

    /**
     * get added node handles
     * @return added node handles
     */
    public Collection<Handle> addedNodes() {
        // A read-only view, so callers cannot change the stored set.
        return Collections.unmodifiableCollection(addedNodes);
    }

    /**
     * get removed node handles
     * @return get removed node handles
     */
    public Collection<Handle> removedNodes() {
        // A read-only view, so callers cannot change the stored set.
        return Collections.unmodifiableCollection(removedNodes);
    }
}
