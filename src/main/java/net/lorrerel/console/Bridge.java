/*
 * Contract for an object that holds shutdown listeners and can be shut down, optionally forced,
 * with listener vetoes.
 */
package net.lorrerel.console;

import net.lorrerel.JXDK.OperationVetoException;

public interface Bridge
{
    public void addShutdownListener(ShutdownListener listener);

    public void removeShutdownListener(ShutdownListener listener);

    public void shutdown(boolean force) throws OperationVetoException;
}
