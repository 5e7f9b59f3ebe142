/*
 * Callback that turns an IOException into a CommandFailedException, or absorbs it.
 */
package net.lorrerel.JXDK.util;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;

public interface IOExceptionHandler {
    void handle(IOException ex) throws CommandFailedException;
}
