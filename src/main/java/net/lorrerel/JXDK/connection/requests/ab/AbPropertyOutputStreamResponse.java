/*
 * Exposes a property output stream, as opened by AbPropertyOutputStreamRequest, through the base
 * PropertyOutputStreamResponse, adding no state.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.OutputStream;

import net.lorrerel.JXDK.connection.requests.PropertyOutputStreamResponse;

/**
 * This is the AvidBin implementation of the PropertyOutputStreamResponse.
 */
public class AbPropertyOutputStreamResponse extends PropertyOutputStreamResponse
{

    public AbPropertyOutputStreamResponse( OutputStream propertyOutputStream )
    {
        super( propertyOutputStream );
    }

}
