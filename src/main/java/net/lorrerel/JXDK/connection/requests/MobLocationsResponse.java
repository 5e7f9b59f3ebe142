package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response for mob locations
 */
public class MobLocationsResponse implements Response {


    /**
     * the mob node
     */
    private final DbNode node;


    /**
     * the handles related to the mob
     */
    private final Collection<Handle> handles;


    /**
     * constructor with the mob and handles
     * @param node the mob node that was used
     * @param handles the category handles related to the mob
     */
    public MobLocationsResponse(DbNode node, Collection<Handle> handles) {
        // Both arguments are rejected when null, so objects() always has a node and handles to
        // build from.
        if(node == null){
            throw new IllegalArgumentException("node");
        }
        if(handles == null){
            throw new IllegalArgumentException("handles");
        }
        // The handles collection is not copied, so changes by the caller show through both
        // accessors.
        this.node = node;
        this.handles = handles;
    }


    /**
     * get the objects based on the handles
     * @return the objects based on the handles
     */
    public NodeCollection objects() {
        // Builds a new collection on every call, so repeated calls return different instances over
        // the same handles.
        return new HandleNodeCollection(node, handles);
    }


    /**
     * get the handles
     * @return the handles
     */
    public Collection<Handle> handles() {
        // Returns the stored collection itself, not a read-only view.
        return handles;
    }
}
