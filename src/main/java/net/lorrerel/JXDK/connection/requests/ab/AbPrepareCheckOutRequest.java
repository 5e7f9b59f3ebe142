/*
 * Sends the CheckOutPrepare command for abstract assets, folders and files and turns the server's
 * output parameters into an AbPrepareCheckOutResponse. Abstract assets get an empty response, and
 * folders get only the non-file download parameters. For files, two server error codes are treated
 * as lock states rather than failures, and the error's own parameter list then stands in for the
 * normal output. In the someone-else case, the locker, lock time and multiple-checkout flag are
 * filled in from those parameters, with the node's properties as a fallback for locker and time.
 * Any other server error propagates unchanged.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.PrepareCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckOutResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

/**
 * This is the AvidBin implementation of the PrepareCheckOutRequest.
 */
public class AbPrepareCheckOutRequest extends PrepareCheckOutRequest
{

    /**
     * Creates a new AbPrepareCheckOutRequest.
     * @param requests the AbRequestFactory used to create the request.
     */
    public AbPrepareCheckOutRequest( AbRequestFactory requests )
    {
        super( requests );
    }

    protected PrepareCheckOutResponse prepareCheckOutAbstractAsset( AbstractAssetFileNode node, ResponseHandler handler ) throws CommandFailedException
    {
        // The command's output parameters are discarded; only success or the thrown exception
        // matters here.
        node.runCommand( handler, "CheckOutPrepare", new ParamList( ) );

        return new AbPrepareCheckOutResponse( );
    }

    protected PrepareCheckOutResponse prepareCheckOutFolder( VersionControlFolderNode folder, ResponseHandler handler ) throws CommandFailedException
    {
        ParamList outParams = folder.runCommand( handler, "CheckOutPrepare", new ParamList( ) );

        AbPrepareCheckOutResponse response = new AbPrepareCheckOutResponse( );
        // Folders carry no file content, so only the non-file download parameters are copied.
        AbFileTransferUtilities.getNonFileDownloadParams( outParams, response );
        return response;
    }

    protected PrepareCheckOutResponse prepareCheckOutFile( VersionControlFileNode file, ResponseHandler handler ) throws CommandFailedException
    {
        String lockedBy = null;
        String lockedOn = null;
        // Defaults to NOT_LOCKED with a null locker and time, which is what the response carries
        // when the command succeeds.
        PrepareCheckOutResponse.LockState lockState = PrepareCheckOutResponse.LockState.NOT_LOCKED;
        ParamList outParams;

        // Created before the command so the someone-else branch can set the multiple-checkout flag
        // on it.
        AbPrepareCheckOutResponse response = new AbPrepareCheckOutResponse( );
        try
        {
            outParams = file.runCommand( handler, "CheckOutPrepare", new ParamList( ) );
        }
        catch( ServerCommandFailedException failedException )
        {
            // the file is already checked out by the current user
            if( failedException.getErrorCode( ) == -1986461366 )
            {
                lockState = PrepareCheckOutResponse.LockState.LOCKED_BY_ME;
                // The failed command's parameter list becomes the output, so the download
                // parameters below are still filled for a file this user already holds.
                outParams = failedException.getParamList( );
            }
            // the file is checked out by someone else
            else if( failedException.getErrorCode( ) == -1986461372 )
            {
                outParams = failedException.getParamList( );
                lockState = PrepareCheckOutResponse.LockState.LOCKED_BY_SOMEONE_ELSE;
                // Both lookups prefer the error's parameters and fall back to the node's direct
                // properties, which can throw PropertyNotSetException.
                lockedBy = getLockedBy( file, outParams );
                lockedOn = getLockedOn( file, outParams );
                setMultipleCheckOutEnabled( response, outParams );
            }
            else
            {
                // Every other error code aborts the preparation, so outParams is always assigned
                // on the paths that reach the code below.
                throw failedException;
            }
        }

        response.lockInfo( new PrepareCheckOutResponse.LockInfo( lockState, lockedBy, lockedOn ) );
        AbFileTransferUtilities.getNonFileDownloadParams( outParams, response );
        // Unlike the folder case, file download parameters are also built from the node's
        // properties.
        AbFileTransferUtilities.getFileDownloadParams( outParams, file.properties( ), response );
        return response;
    }

    /*
     * This method returns the LockedOn param. If the param is not returned in the response then it will get the information
     * from the PropertyList.
     */
    private String getLockedOn( VersionControlFileNode node, ParamList param ) throws MalformedDataException, PropertyNotSetException, CommandFailedException
    {
        if( param.get( "LockedOn" ) != null )
        {
            return param.getString( "LockedOn" );
        }
        else
        {
            // Reads the node's stored property, so a lock time that is in neither place surfaces
            // as PropertyNotSetException.
            return node.properties( ).getString( PropertyKey.LOCKEDON_DIRECT );
        }
    }



    /*
     * This method returns the LockedBy param. If the param is not returned in the response then it will get the information
     * from the PropertyList.
     */
    private String getLockedBy( VersionControlFileNode node, ParamList param ) throws MalformedDataException, PropertyNotSetException, CommandFailedException
    {
        if( param.get( "LockedBy" ) != null )
        {
            return param.getString( "LockedBy" );
        }
        else
        {
            return node.properties( ).getString( PropertyKey.LOCKEDBY_DIRECT );
        }
    }

    /*
     * This method sets the MultipleCheckOutEnabled param.
     */
    private void setMultipleCheckOutEnabled( AbPrepareCheckOutResponse response, ParamList param ) throws MalformedDataException
    {
        // When the parameter is absent, the response's flag is left at whatever the base class
        // holds.
        if( param.get( "MultipleCheckOutEnabled" ) != null )
        {
            response.multipleCheckOutEnabled( param.getBoolean( "MultipleCheckOutEnabled" ) );
        }
    }
}
