/*
 * Turns a check-out request into a CheckOut command run on the target node, with one path for
 * abstract asset nodes and one for version-controlled files. Each path copies the request's
 * settings into a ParamList, has the node run the command through the given handler, and returns
 * an empty AbCheckOutResponse. A failed command surfaces as CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CheckOutRequest;
import net.lorrerel.JXDK.connection.requests.CheckOutResponse;

public class AbCheckOutRequest extends CheckOutRequest
{
    public AbCheckOutRequest(AbRequestFactory requests)
    {
        super(requests);
    }
    
    /**
     * Abstract assets get only the comment and session-dependence flags; the path, exclusive and
     * multiple check-out settings are not sent.
     */
    protected CheckOutResponse checkOutAbstractAsset(AbstractAssetFileNode node, ResponseHandler handler) throws CommandFailedException
    {
        ParamList checkOutParams = new ParamList();
        checkOutParams.set("Comment", comment());
        checkOutParams.set("CheckOutSessionDependent", sessionDependent());
        node.runCommand(handler, "CheckOut", checkOutParams);
        return new AbCheckOutResponse();
    }


    protected CheckOutResponse checkOutFile(VersionControlFileNode file, ResponseHandler handler) throws CommandFailedException
    {
        ParamList checkOutParams = new ParamList();
        // CheckOutPath is left out of the parameters entirely when no local file is set.
        if(localFile() != null)
            checkOutParams.set("CheckOutPath", localFile());
        checkOutParams.set("CheckOutExclusive", exclusiveCheckOut());
        checkOutParams.set("AllowMultipleCheckOut", multipleCheckOut());
        checkOutParams.set("CheckOutSessionDependent", sessionDependent());
        checkOutParams.set("Comment", comment());
        file.runCommand(handler, "CheckOut", checkOutParams);
        return new AbCheckOutResponse();
    }

}
