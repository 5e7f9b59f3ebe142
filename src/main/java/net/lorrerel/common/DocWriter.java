/*
 * Contract for writing a document either to a byte stream or to a character writer.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

interface DocWriter {
    void write(OutputStream s) throws IOException;

    void write(Writer w) throws IOException;
}
