/*
 * File-workflow request whose execute() looks up the cached DbNode from the RequestFactory and
 * hands it to a subclass's executeOnUnspecifiedNode. The allForBranch flag defaults to false and
 * is set through a fluent setter that returns this.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.RequestFactory;

public abstract class UndoCheckOutRequest
        implements FileWorkflowRequest<UndoCheckOutResponse> {
    final protected RequestFactory requests;
    private boolean allForBranch;

    public UndoCheckOutRequest(RequestFactory requests) {
        this.requests = requests;
    }

    public boolean allForBranch() {
        return allForBranch;
    }

    public UndoCheckOutRequest allForBranch(boolean allForBranch) {
        this.allForBranch = allForBranch;
        return this;
    }

    @Override
    public UndoCheckOutResponse execute() throws CommandFailedException {
        // The node comes from the factory's cache rather than from any field of this request.
        return executeOnUnspecifiedNode(requests.cached(DbNode.class));
    }

    protected abstract UndoCheckOutResponse executeOnUnspecifiedNode(
            DbNode node)
            throws CommandFailedException;
}
