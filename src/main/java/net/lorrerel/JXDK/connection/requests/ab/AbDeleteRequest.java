package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.DeleteRequest;
import net.lorrerel.JXDK.connection.requests.DeleteResponse;

/**
 * {@inheritDoc}
 * <p>
 * <b>Implementation:</b><br>
 * Sends command <i>Delete</i> to the <i>cached DbNode</i>.<br>
 * Returns an instance of
 * {@link net.lorrerel.JXDK.connection.requests.ab.AbDeleteResponse AbDeleteResponse} in case
 * of success and reports the new parent in order to process marked for deletion
 * notification.
 * 
 *
 * @see DeleteRequest
 * @see DeleteResponse
 */
public class AbDeleteRequest extends DeleteRequest {

    /** The request factory to access the data used by this request */
    private AbRequestFactory requests;

    /**
     * Creates an <i>AbDeleteRequest</i> object which can be used for sending the request
     * to the database.
     * 
     * @param requests
     *            the request factory
     */
    public AbDeleteRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public DeleteResponse execute() throws CommandFailedException {
        DbNode node = requests.cached(DbNode.class);

        ParamList inParams = new ParamList();
        // Comment and AdministratorOverride are passed as set on the request; this code does not
        // check them.
        inParams.add("Comment", comment());
        inParams.add("AdministratorOverride", administratorOverride());

        // The null response handler means no notifications are processed here. The caller relies
        // on the returned parent handle.
        ParamList outParams = node.runCommand(ResponseHandler.NULL_RESPONSE_HANDLER, "Delete", inParams);
        // ParentHandle lets the caller refresh the former parent, which handles nodes that are
        // only marked for deletion instead of removed.
        return new AbDeleteResponse().newParent(outParams.getHandle("ParentHandle"));
    }
}
