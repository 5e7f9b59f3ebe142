/*
 * Prepares a check-in by asking the server whether the local file needs uploading.
 * prepareCheckInFile() sends the checksum, size, modification time, version policy and
 * ignore-checkout flag from param() as a CheckInPrepare command. It then records in that same
 * param object whether an upload is required and, if so, the handover URL to upload to.
 * prepareCheckInNode() sends nothing and wraps the current param as it is, and initialParam()
 * supplies the param subclass the base request starts from.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

/**
 * This is the AvidBin implementation of the PrepareCheckInRequest.
 */
public class AbPrepareCheckInRequest extends PrepareCheckInRequest
{

    public AbPrepareCheckInRequest( RequestFactory requests )
    {
        super( requests );
    }

    public FileCheckInParam initialParam( )
    {
        return new AbFileCheckInParam( );
    }

    protected PrepareCheckInResponse prepareCheckInFile( VersionControlFileNode file, ResponseHandler handler ) throws CommandFailedException
    {
        FileCheckInParam param = param( );

        ParamList inParams = new ParamList( );
        inParams.set( "CCRC", param.checkSum( ) );
        inParams.set( "CFSZ", param.fileSize( ) );
        inParams.set( "CMOT", param.modTime( ) );

        // The policy value from the param is converted by AbFileTransferUtilities into the string
        // form sent as VersionPolicy.
        String versionPolicy = AbFileTransferUtilities.getCreateVersionPolicy( param.createVersionPolicy( ) );
        inParams.set( "VersionPolicy", versionPolicy );
        inParams.set( "IgnoreCheckOutInfo", param.ignoreCheckOutInfo( ) );

        ParamList outParams = file.runCommand( ResponseHandler.NULL_RESPONSE_HANDLER, "CheckInPrepare", inParams );

        boolean filesIdentical = outParams.getBoolean( "FilesIdentical" );
        boolean versionRequired = outParams.getBoolean( "VersionRequired" );

        // Example: identical files with no version required give false and no URL is read; a
        // required version forces an upload even when the files are identical.
        boolean uploadRequired = versionRequired || !filesIdentical;
        param.uploadRequired( uploadRequired );

        if( uploadRequired )
        {
            // HandoverURL is read only when an upload is needed, so otherwise the param's url
            // stays as it was.
            param.url( outParams.getURL( "HandoverURL" ) );
        }

        return new AbPrepareCheckInResponse( param );
    }

    protected PrepareCheckInResponse prepareCheckInNode( DbNode node, ResponseHandler handler ) throws CommandFailedException
    {
        return new AbPrepareCheckInResponse( param( ) );
    }

    private static class AbFileCheckInParam extends FileCheckInParam
    {

    }
}
