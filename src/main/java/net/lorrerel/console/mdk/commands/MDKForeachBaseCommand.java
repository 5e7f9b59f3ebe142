/*
 * Declares a command contract for foreach commands: an output stream to write to and a session id,
 * each with a setter and getter.
 */
package net.lorrerel.console.mdk.commands;

import java.io.OutputStream;

import net.lorrerel.JXDK.commands.Command;

public abstract interface MDKForeachBaseCommand extends Command {

    public abstract void setOutputStream(OutputStream output);
    
    public abstract OutputStream getOutputStream();
    
    public abstract void setSessionId (int sessionId);
    
    public abstract int getSessionId ();
}
