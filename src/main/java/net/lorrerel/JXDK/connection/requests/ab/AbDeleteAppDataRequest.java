package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.DeleteAppDataRequest;
import net.lorrerel.JXDK.connection.requests.DeleteAppDataResponse;

/**
 * {@inheritDoc}
 * <p>
 * <b>Implementation:</b><br>
 * Sends command <i>Destroy</i> to the <i>cached AppData node</i>.<br>
 * Returns an instance of an
 * {@link net.lorrerel.JXDK.connection.requests.ab.AbDeleteAppDataResponse AbDeleteAppDataResponse}
 * in case of success.
 * 
 *
 * @see DeleteAppDataRequest
 */
public class AbDeleteAppDataRequest extends DeleteAppDataRequest {

    /** The request factory to access the data used by this request */
    private AbRequestFactory requests;

    /**
     * Creates an <i>AbDeleteAppDataRequest</i> object which can be used for sending the
     * request to the database.
     * 
     * @param requests
     *            the request factory
     */
    public AbDeleteAppDataRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public DeleteAppDataResponse execute() throws CommandFailedException {
        // The cached AppData node is cast to DbNode to send the command, so the cached object must
        // also be a DbNode.
        AppDataNode appData = requests.cached(AppDataNode.class);
        ((DbNode) appData).runCommand(ResponseHandler.NULL_RESPONSE_HANDLER, "Destroy", new ParamList());
        // The response carries no data, so success here only means the command did not throw.
        return new AbDeleteAppDataResponse();
    }
}
