/*
 * Pre, post and failed callbacks for creating a file, all taking a CreateFileEvent and each
 * declared to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CreateFileListener extends EventListener {

    public void preCreateFile(CreateFileEvent e) throws CommandFailedException,OperationVetoException;

    public void postCreateFile(CreateFileEvent e) throws CommandFailedException,OperationVetoException;

    public void failedCreateFile(CreateFileEvent e) throws CommandFailedException,OperationVetoException;
}
