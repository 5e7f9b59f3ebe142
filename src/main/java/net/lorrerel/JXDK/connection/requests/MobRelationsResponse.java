package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response object of mob relations
 */
public class MobRelationsResponse implements Response {


    /**
     * the relations of a mob
     */
    private NodeCollection relations;

    /**
     * constructor
     * @param relations the relations
     */
    public MobRelationsResponse(NodeCollection relations) {
        // Stored without a null check, so getRelations can return null.
        this.relations = relations;
    }

    /**
     * get the relations of the mob
     * @return the relations of the mob
     */
    public NodeCollection getRelations() {
        // Returns the stored collection itself.
        return relations;
    }
}
