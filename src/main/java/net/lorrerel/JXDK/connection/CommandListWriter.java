package net.lorrerel.JXDK.connection;

import java.io.IOException;

/**
 * The common interface to write a List of commands to
 * an output stream of some type.
 *
 * @see CommandList
 */
public interface CommandListWriter
{
    /**
     * Writes a list of commands.
     *
     * @param list The command list to write.
     * @throws IOException if an error occurs.
     */
    void write(CommandList list) throws IOException;

    /**
     * @throws IOException if an error occurs.
     */
    void flush() throws IOException;

    /**
     * @throws IOException if an error occurs.
     */
    void close() throws IOException;
}
