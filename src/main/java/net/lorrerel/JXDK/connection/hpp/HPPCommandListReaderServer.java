package net.lorrerel.JXDK.connection.hpp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import net.lorrerel.JXDK.connection.CommandListReader;
import net.lorrerel.io.hpp.HppInputStream;

/**
 * CommandListReader implementation that reads session as HPP stream
 * using the server-side serializer registry.
 * 
 */
public class HPPCommandListReaderServer extends HPPCommandListReader {
    /**
     * Creates new instance for the input stream. 
     * @param in
     * @throws IOException
     */
    public HPPCommandListReaderServer(InputStream in) throws IOException {
        // Same as the base class but with the server reader registry, which decodes command lists
        // in the request layout with no success or error fields.
        super(new HppInputStream(new DataInputStream(in), Serializers.getReaderServerRegistry()));
    }

    /**
     * Creates new HPPCommandListReaderServer instance for the connection's input stream.
     * @param connection
     * @return new HPPCommandListReaderServer instance
     * @throws IOException
     */
    public static CommandListReader createReader(URLConnection connection) throws IOException {
        // Buffered so the mark and reset in readValue work on the connection stream.
        InputStream stream = new BufferedInputStream(connection.getInputStream());
        return new HPPCommandListReaderServer(stream);
    }
}
