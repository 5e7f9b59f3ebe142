/*
 * Callbacks for the start, progress and finish of a file operation. Start and progress may throw
 * OperationVetoException; finish declares no checked exception.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.OperationVetoException;

public interface FileOperationListener extends EventListener {

    public void fileOperationStarted(FileOperationEvent foe) throws OperationVetoException;

    public void fileOperationProgress(FileOperationEvent foe) throws OperationVetoException;

    public void fileOperationFinished(FileOperationEvent foe);
}
