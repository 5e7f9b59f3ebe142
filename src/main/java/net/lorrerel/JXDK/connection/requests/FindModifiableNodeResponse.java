/*
 * Holds the single node found by a modifiable-node search; the constructor rejects null, so
 * modifiableNode() never returns null.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Response;

/**
 * The response to a {@link FindModifiableNodeRequest}
 *
 */
public class FindModifiableNodeResponse implements Response {

    private final DbNode modifiableNode;

    public FindModifiableNodeResponse(DbNode modifiableNode) {
        // A null node throws NullPointerException naming the argument.
        if (modifiableNode == null) {
            throw new NullPointerException("modifiableNode");
        }
        this.modifiableNode = modifiableNode;
    }

    public DbNode modifiableNode() {
        return modifiableNode;
    }

}
