/*
 * Runs UndoCheckOutPrepare on any node and copies the server's output into an
 * AbPrepareUndoCheckOutResponse. That output covers the non-file download parameters, the file
 * download parameters combined with the node's properties, and a checkout path when the server
 * returns one.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

/**
 * This is the AvidBin implementation of the PrepareUndoCheckOutRequest.
 */
public class AbPrepareUndoCheckOutRequest extends PrepareUndoCheckOutRequest
{

    public AbPrepareUndoCheckOutRequest( RequestFactory requests )
    {
        super( requests );
    }

    protected PrepareUndoCheckOutResponse executeOnUnspecifiedNode( DbNode node ) throws CommandFailedException
    {
        ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;

        AbPrepareUndoCheckOutResponse response = new AbPrepareUndoCheckOutResponse( );

        ParamList outParams = node.runCommand( handler, "UndoCheckOutPrepare", new ParamList( ) );
        AbFileTransferUtilities.getNonFileDownloadParams( outParams, response );
        AbFileTransferUtilities.getFileDownloadParams( outParams, node.properties( ), response );
        
        // CheckOutPath is optional; when absent, the response's checkout path is left unset.
        if( outParams.get( "CheckOutPath" ) != null )
            response.checkOutPath( outParams.getFile( "CheckOutPath" ) );

        return response;
    }
}
