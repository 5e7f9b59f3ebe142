/*
 * Handles storage workspace creation entirely on the client side. execute sends no server command
 * and returns an empty response at once. It therefore never actually throws the
 * CommandFailedException it declares.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.CreateStorageWorkspaceRequest;
import net.lorrerel.JXDK.connection.requests.CreateStorageWorkspaceResponse;

public class AbCreateStorageWorkspaceRequest extends CreateStorageWorkspaceRequest
{
    private static final Logger LOG = Logger.getLogger(
            AbCreateStorageWorkspaceRequest.class.getName());
    
    private final AbRequestFactory requests;
    
    public AbCreateStorageWorkspaceRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
    
    @Override
    public CreateStorageWorkspaceResponse execute() 
            throws CommandFailedException 
    {
        // no server command is needed here
        return new AbCreateStorageWorkspaceResponse();
    }
}
