package net.lorrerel.JXDK.connection;

import java.io.IOException;

/**
 * Reads a list of commands as a
 * {@link net.lorrerel.JXDK.connection.CommandList CommandList}.
 * @see net.lorrerel.JXDK.connection.CommandList CommandList
 */
public interface CommandListReader
{
    /**
     * Reads a command list.
     *
     * @return The command list that has been read.
     * @throws MalformedDataException If the data chunk being read could
     *                               not be interpreted.
     * @throws IOException           If reading fails.
     */
    CommandList readCommandList() throws IOException, MalformedDataException;

    /**
     * @throws IOException if an error occurs.
     */
    void close() throws IOException;
}
