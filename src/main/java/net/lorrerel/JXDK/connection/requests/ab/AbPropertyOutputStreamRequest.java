/*
 * Opens a write stream for a property value: SetPropertyStreamPrepare for key() returns a handover
 * URL. That URL is opened for output with caching and user interaction off, using the PUT method
 * when it is HTTP. The connection is handed to a PropertyOutputStream together with the factory
 * and key, and that stream is what the response exposes. I/O errors from opening or configuring
 * the connection become CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.PropertyOutputStreamRequest;
import net.lorrerel.JXDK.connection.requests.PropertyOutputStreamResponse;

/**
 * This is the AvidBin implementation of the PropertyOutputStreamRequest.
 */
public class AbPropertyOutputStreamRequest extends PropertyOutputStreamRequest
{
    private final AbRequestFactory requests;

    /**
     * @param requests the AvidBin RequestFactory used to create the request.
     */
    public AbPropertyOutputStreamRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    /**
     * @return a PropertyOutputStreamResponse
     * @throws CommandFailedException upon failure of the command.
     */
    @Override
    public PropertyOutputStreamResponse execute( ) throws CommandFailedException
    {
        try
        {
            ParamList inParams = PropertyStreamUtilities.createStreamedPropertyParams( key( ) );
            ParamList outParams = requests.connection( ).runCommand( requests.handle( ), "SetPropertyStreamPrepare", inParams );

            URL handoverURL = outParams.getURL( "HandoverURL" );
            URLConnection connection = handoverURL.openConnection( );
            connection.setUseCaches( false );
            connection.setAllowUserInteraction( false );
            // setDoOutput must come before the connection is used, since URLConnection rejects it
            // with IllegalStateException once connected.
            connection.setDoOutput( true );

            // Non-HTTP URLs keep their default method; setRequestMethod can throw
            // ProtocolException, an IOException that the catch below wraps.
            if( connection instanceof HttpURLConnection )
            {
                HttpURLConnection httpConnection = ( HttpURLConnection ) connection;
                httpConnection.setRequestMethod( "PUT" );
            }

            return new AbPropertyOutputStreamResponse( new PropertyOutputStream( requests, key( ), connection ) );
        }
        catch( IOException ioException )
        {
            throw new CommandFailedException( ioException );
        }
    }
}
