package net.lorrerel.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines one fork of for example a MacOS file.
 *
 */
public interface Fork {
    /**
     * Get the name of the fork; should never return null. The name has to be
     * unique for the platform file.
     *
     * @return name of the returned fork
     * @throws IOException
     */
    String getName() throws IOException;

    /**
     * Get the length in bytes for this fork; result is undefined if the file
     * does not exist
     *
     * @return length of this fork
     * @throws IOException
     */
    long length() throws IOException;

    /**
     * Delete this fork
     *
     * @throws IOException
     */
    void delete() throws IOException;

    /**
     * Test if this fork is the data fork
     * @return true if data fork
     * @throws IOException
     */
    boolean isDataFork() throws IOException;

    /**
     * Get an input stream to this fork
     */
    InputStream getInputStream() throws IOException;

    /**
     * Get an output stream to this fork
     */
    OutputStream getOutputStream() throws IOException;

    /**
     * Get an output stream to this fork in append mode
     * @param append <code>true</code> if data is to be appended to the end of the fork
     */
    OutputStream getOutputStream(boolean append) throws IOException;
}
