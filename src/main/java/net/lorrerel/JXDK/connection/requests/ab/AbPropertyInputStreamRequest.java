/*
 * Opens a read stream for a property value by sending GetPropertyStream for key() through the
 * factory's connection and handle. The returned handover URL is opened with caching and user
 * interaction turned off, and its input stream goes into the response. Two server error codes
 * become PropertyNotSetException for the key, with the server error as cause. Other server errors
 * pass through, and I/O failures are wrapped in CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.PropertyInputStreamRequest;
import net.lorrerel.JXDK.connection.requests.PropertyInputStreamResponse;

/**
 * This is the AvidBin implementation of the PropertyInputStreamRequest.
 */
public class AbPropertyInputStreamRequest extends PropertyInputStreamRequest
{
    /**
     * Holds the request factory, not a node, and supplies both the connection and the handle the
     * command runs against.
     */
    private final AbRequestFactory node;

    /**
     * @param node the AvidBin RequestFactory used to create the request.
     */
    public AbPropertyInputStreamRequest( AbRequestFactory node )
    {
        this.node = node;
    }


    @Override
    public PropertyInputStreamResponse execute( ) throws CommandFailedException
    {
        try
        {
            ParamList inParams = PropertyStreamUtilities.createStreamedPropertyParams( key( ) );

            ParamList outParams = node.connection( ).runCommand( node.handle( ), "GetPropertyStream", inParams );

            URL handoverURL = outParams.getURL( "HandoverURL" );
            // Caching is disabled so each read fetches from the handover URL itself rather than a
            // cached copy.
            URLConnection connection = handoverURL.openConnection( );
            connection.setUseCaches( false );
            connection.setAllowUserInteraction( false );

            return new AbPropertyInputStreamResponse( connection.getInputStream( ) );
        }
        catch( ServerCommandFailedException ex )
        {
            // these errors are reported as the property not being set
            if( ex.getErrorCode( ) == -1986461615 ||
                ex.getErrorCode( ) == -1986461616 )
            {
                PropertyNotSetException pnse = new PropertyNotSetException( key( ) );
                // initCause keeps the server error reachable from the PropertyNotSetException.
                pnse.initCause( ex );
                throw pnse;
            }
            else
                throw ex;
        }
        catch( IOException ioException )
        {
            throw new CommandFailedException( ioException );
        }
    }
}
