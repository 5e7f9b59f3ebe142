package net.lorrerel.JXDK.connection.hpp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListWriter;
import net.lorrerel.io.hpp.HppOutputStream;

/**
 * CommandListWriter implementation that writes session as HPP stream.
 * 
 */
public class HPPCommandListWriter implements CommandListWriter {
    private final HppOutputStream out;

    /**
     * Creates new instance for the output stream. 
     * @param out
     */
    public HPPCommandListWriter(OutputStream out) {
        // Close goes straight to the target stream without a flush, so flush must be called before
        // close or buffered data may be lost.
        this(new HppOutputStream(new NoFlushOnCloseDataOutputStream(out), Serializers.getWriterRegistry()));
    }

    /**
     * Creates new instance for the hpp output stream.
     * @param out
     */
    protected HPPCommandListWriter(HppOutputStream out) {
        if (out == null) {
            throw new NullPointerException("out");
        }
        this.out = out;   
    }

    /**
     * Sets the HPP content type on the connection and creates new HPPCommandListWriter instance
     * for its output stream.
     * @param connection
     * @return new HPPCommandListWriter instance
     * @throws IOException
     */
    public static CommandListWriter createWriter(URLConnection connection, String encoding) throws IOException {
        // Must be set before getOutputStream, since request properties cannot be changed once the
        // connection is open. The encoding argument is not used.
        connection.setRequestProperty("Content-Type", "application/nxnhpp");
        return new HPPCommandListWriter(connection.getOutputStream());
    }

    /**
     * Closes the underlying hpp stream.
     * @throws IOException
     */
    public void close() throws IOException {
        out.close();
    }

    /**
     * Flush underlying hpp stream.
     * @throws IOException
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Writes CommandList object into HPP stream.
     * @param list
     * @throws IOException
     */
    public void write(CommandList list) throws IOException {
        writeRequest(out, list);
    }

    /**
     * Writes request CommandList object into HPP stream. Method exists so that it can be overriden by sub classes.
     * @param list
     * @throws IOException
     */
    protected void writeRequest(HppOutputStream out, CommandList list) throws IOException {
        // Header first, then the object; the reader calls readHeader before readObject in the same
        // order.
        out.writeHeader();
        out.writeObject(list);
    }
}
