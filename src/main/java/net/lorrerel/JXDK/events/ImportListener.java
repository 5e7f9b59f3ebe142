/*
 * Pre, post and failed callbacks for an import, each receiving an ImportEvent and each declared to
 * throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface ImportListener extends EventListener {

    public void preImport(ImportEvent e) throws CommandFailedException,OperationVetoException;

    public void postImport(ImportEvent e) throws CommandFailedException,OperationVetoException;

    public void failedImport(ImportEvent e) throws CommandFailedException,OperationVetoException;
}
