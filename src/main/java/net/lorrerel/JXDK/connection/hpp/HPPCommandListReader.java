package net.lorrerel.JXDK.connection.hpp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListReader;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.io.hpp.HppInputStream;

/**
 * CommandListReader implementation that reads session as HPP stream.
 * 
 */
public class HPPCommandListReader implements CommandListReader {
    private final HppInputStream in;

    /**
     * Creates new instance for the input stream. 
     * @param in
     * @throws IOException
     */
    public HPPCommandListReader(InputStream in) throws IOException {
        // Wraps the raw stream in a DataInputStream and uses the client reader registry, which
        // decodes command lists in the response layout with success and error fields.
        this(new HppInputStream(new DataInputStream(in), Serializers.getReaderRegistry()));
    }

    /**
     * Creates new instance for the hpp input stream.
     * @param in
     */
    protected HPPCommandListReader(HppInputStream in) {
        // Fails at construction so a missing stream is not found later on the first read.
        if (in == null) {
            throw new NullPointerException("in");
        }
        this.in = in;   
    }

    /**
     * Creates new HPPCommandListReader instance for the connection's input stream.
     * @param connection
     * @return new HPPCommandListReader instance
     * @throws IOException
     */
    public static CommandListReader createReader(URLConnection connection) throws IOException {
        // Buffered because readValue marks and resets the stream to peek at a type code, and the
        // connection stream may not support mark.
        InputStream stream = new BufferedInputStream(connection.getInputStream());
        return new HPPCommandListReader(stream);
    }

    /**
     * Closes the underlying hpp stream.
     * @throws IOException
     */
    public void close() throws IOException {
        in.close();
    }

    /**
     * Reads HPP header and returns CommandList object
     * @throws IOException
     * @throws MalformedDataException
     */ 
    public CommandList readCommandList() throws IOException, MalformedDataException {
        // The header must be consumed before the object; each call expects a fresh header, so one
        // reader holds one command list per header.
        in.readHeader();
        return in.readObject(CommandList.class);
    }
}
