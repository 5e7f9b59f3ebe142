/*
 * CreateItemResponse whose node is narrowed to FolderNode.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;

public class AddSyncedProjectResponse
        extends CreateItemResponse {
    protected AddSyncedProjectResponse(FolderNode node) {
        super(node);
    }

    /**
     * The constructor accepts only a FolderNode, and this cast relies on that.
     */
    public FolderNode node() {
        return (FolderNode) super.node();
    }
}
