/*
 * Contract for serving one connection's input and output streams.
 */
package net.lorrerel.console;

import java.io.InputStream;
import java.io.OutputStream;

public interface ConsoleStrategy
{
    public void execute(InputStream in, OutputStream out);
}
