package net.lorrerel.JXDK.connection.requests.ab;

import java.io.InputStream;

import net.lorrerel.JXDK.connection.requests.PropertyInputStreamResponse;

/*
 * This is the AvidBin implementation of the PropertyInputStreamResponse.
 */
public class AbPropertyInputStreamResponse extends PropertyInputStreamResponse
{

    /**
     * Holds the stream opened on the handover URL; the caller reads and closes it.
     */
    public AbPropertyInputStreamResponse( InputStream inputStream )
    {
        super( inputStream );
    }

}
