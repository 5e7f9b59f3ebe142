package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.visitors.ResultNodeVisitor;

/**
 * A FileWorkflowRequest is a server request to produce a
 * {@link FileWorkflowResponse}. <br/>
 * 
 */
public interface FileWorkflowRequest<T extends FileWorkflowResponse> extends Request<T> {

    /**
     * Basic node visitor for file workflow requests. Visiting a DbNode throws
     * an AssertionError; override the methods that are supported by the
     * given request.
     */
    public static class RequestNodeVisitor<U extends FileWorkflowResponse> extends ResultNodeVisitor<U> {

        /**
         * Any DbNode kind without its own override falls through here, so a request reaching an
         * unsupported node fails loudly instead of leaving the result unset.
         */
        @Override
        public void visitDbItem(DbNode dbItem) throws CommandFailedException,
                OperationVetoException {
            throw new AssertionError("node type " + dbItem.getClass() + " not supported by this request");
        }
    }

}
