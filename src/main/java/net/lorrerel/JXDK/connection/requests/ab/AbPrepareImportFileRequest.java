/*
 * Prepares a file import by sending ImportPrepare to the parent folder, with the mapped file as
 * LocalPath, and taking the returned handover URL. That URL is stored in an AbFileImportParam
 * together with the request's files, comment, checksum and compression details. The server is
 * contacted once, before the param is built, so a failure there leaves no partial param.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.FileImportParam;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.PrepareImportFileRequest;
import net.lorrerel.JXDK.connection.requests.PrepareImportFileResponse;
import net.lorrerel.platform.PlatformFile;

/**
 * This is the AvidBin implementation of the PrepareImportFileRequest.
 */
public class AbPrepareImportFileRequest extends PrepareImportFileRequest
{

    public AbPrepareImportFileRequest( AbRequestFactory requests )
    {
        super( requests );
    }

    @Override
    public PrepareImportFileResponse execute( ) throws CommandFailedException
    {
        VersionControlFolderNode parent = node( );

        URL importUrl = getImportUrl( mappedFile( ), parent );

        FileImportParam param = new AbFileImportParam( );
        // mappedFile() supplies both the LocalPath sent to the server and the param's mappedFile,
        // while originalFile() is stored separately as localFile.
        param.mappedFile( mappedFile( ) );
        param.url( importUrl );
        param.localFile( originalFile( ) );
        param.comment( comment( ) );
        param.checkSum( checkSum( ) );
        param.compressed( compressed( ) );
        param.uncompressedSize( uncompressedSize( ) );

        return new AbPrepareImportFileResponse( param );
    }

    private URL getImportUrl( PlatformFile mappedFile, VersionControlFolderNode parent ) throws CommandFailedException
    {
        ParamList inParams = new ParamList( );
        inParams.set( "LocalPath", mappedFile );

        ParamList outParams = parent.runCommand( ResponseHandler.NULL_RESPONSE_HANDLER, "ImportPrepare", inParams );
        return outParams.getURL( "HandoverURL" );
    }

    private static class AbFileImportParam extends FileImportParam
    {

    }
}
