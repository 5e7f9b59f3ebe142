package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.Request;

/**
 * the request to move mob links
 */
public abstract class MoveMobLinksRequest implements Request<MoveMobLinksResponse> {


    /**
     * nodes to move
     */
    private Collection<LinkNode> nodes = Collections.emptySet();


    /**
     * the parent to move the nodes to
     */
    private FolderNode targetFolder;


    /**
     * the reservation override
     */
    private boolean reservationOverride;


    /**
     * get the nodes
     * @return the nodes to use
     */
    public Collection<LinkNode> nodes() {
        // Starts as an empty set, so this is non-null even before nodes(Collection) is called.
        return Collections.unmodifiableCollection(nodes);
    }

    /**
     * set the nodes to use
     * @param nodes the nodes to set
     * @return this request for call jamming
     */
    public MoveMobLinksRequest nodes(Collection<LinkNode> nodes) {
        // Copies into a HashSet, so duplicates are dropped, order is lost, and later changes by
        // the caller are not seen; a null argument throws here.
        this.nodes = new HashSet<>(nodes);
        return this;
    }


    /**
     * get the target folder
     * @return the target folder
     */
    public FolderNode targetFolder() {
        // Null until targetFolder(FolderNode) is called.
        return targetFolder;
    }


    /**
     * set the target folder
     * @param targetFolder the target folder to set
     * @return this request for call jamming
     */
    public MoveMobLinksRequest targetFolder(FolderNode targetFolder) {
        // Overwrites the folder and returns this request for chaining.
        this.targetFolder = targetFolder;
        return this;
    }


    /**
     * get the reservation override
     * @return the reservation override
     */
    public boolean reservationOverride() {
        // Defaults to false.
        return reservationOverride;
    }


    /**
     * set the reservation override
     * @param reservationOverride the reservation override
     * @return this request for call jamming
     */
    public MoveMobLinksRequest reservationOverride(boolean reservationOverride) {
        // Overwrites the flag and returns this request for chaining.
        this.reservationOverride = reservationOverride;
        return this;
    }
}
