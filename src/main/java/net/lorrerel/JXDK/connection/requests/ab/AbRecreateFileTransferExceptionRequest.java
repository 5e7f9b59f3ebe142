/*
 * Accepts the request factory only to hand it to the superclass constructor; execute contacts no
 * server and builds a fresh response on each call.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.RecreateFileTransferExceptionRequest;
import net.lorrerel.JXDK.connection.requests.RecreateFileTransferExceptionResponse;

public class AbRecreateFileTransferExceptionRequest extends RecreateFileTransferExceptionRequest {

	public AbRecreateFileTransferExceptionRequest(AbRequestFactory requests) {
        super(requests);
    }
    
	@Override
    public RecreateFileTransferExceptionResponse execute() throws CommandFailedException {
    	// does nothing, returns an empty response
    	return new RecreateFileTransferExceptionResponse();
    }
}
