/*
 * Gets the latest version of a version-controlled file or folder by visiting the node cached in
 * the RequestFactory. execute() sends a RequiredNodeVisitor to that node. The visitor's file or
 * folder callback calls the matching abstract method that a subclass supplies and stores the
 * returned response as its result. The response handler defaults to the null handler and is
 * replaced only by a non-null value.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.RequestFactory;

public abstract class GetLatestVersionRequest implements
        FileWorkflowRequest<GetLatestVersionResponse> {

    protected final RequestFactory requests;

    public GetLatestVersionRequest(RequestFactory requests) {
        this.requests = requests;
    }

    public ResponseHandler handler() {
        return handler;
    }

    public GetLatestVersionRequest handler(ResponseHandler handler) {
        // Null is ignored, so the current handler is kept.
        if (handler != null) {
            this.handler = handler;
        }
        return this;
    }

    public GetLatestVersionResponse execute() throws CommandFailedException {
        RequiredNodeVisitor visitor = new RequiredNodeVisitor();

        // A veto here is treated as impossible: it becomes an AssertionError, which leaves
        // CommandFailedException as the only checked failure.
        try {
            requests.cached(DbNode.class).accept(visitor);
        } catch (OperationVetoException exc) {
            throw new AssertionError(exc);
        }

        return visitor.getResult();
    }

    protected abstract GetLatestVersionResponse getLatestFileVersion(VersionControlFileNode file)
            throws CommandFailedException;

    protected abstract GetLatestVersionResponse getLatestFolderVersion(
            VersionControlFolderNode folder) throws CommandFailedException;


    /**
     * Handles only file and folder version-control nodes; visitDbItem, inherited from
     * RequestNodeVisitor, throws AssertionError.
     */
    public class RequiredNodeVisitor extends RequestNodeVisitor<GetLatestVersionResponse> {

        public RequiredNodeVisitor() {
        }

        @Override
        public void visitVersionControlFile(VersionControlFileNode file)
                throws CommandFailedException, OperationVetoException {
            setResult(getLatestFileVersion(file));
        }

        @Override
        public void visitVersionControlFolder(VersionControlFolderNode folder)
                throws CommandFailedException, OperationVetoException {
            setResult(getLatestFolderVersion(folder));
        }
    }

    private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;

}
