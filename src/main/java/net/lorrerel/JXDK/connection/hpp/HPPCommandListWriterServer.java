package net.lorrerel.JXDK.connection.hpp;

import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.io.hpp.HppOutputStream;

/**
 * CommandListWriter implementation that writes session as HPP stream
 * using the server-side serializer registry.
 * 
 */
public class HPPCommandListWriterServer extends HPPCommandListWriter {
    /**
     * Creates new instance for the output stream. 
     * @param out
     */
    public HPPCommandListWriterServer(OutputStream out) {
        // The server writer registry encodes command lists in the response layout with success and
        // error fields, matching what the client reader expects.
        super(new HppOutputStream(new NoFlushOnCloseDataOutputStream(out), Serializers.getWriterServerRegistry()));
    }

    /**
     * Writes request CommandList object into HPP stream. 
     * @param out
     * @param list
     * @throws IOException
     */
    @Override
    protected void writeRequest(HppOutputStream out, CommandList list) throws IOException {
        // Same steps as the base class; the layout difference comes only from the registry chosen
        // in the constructor.
        out.writeHeader();
        out.writeObject(list);
    }
}
