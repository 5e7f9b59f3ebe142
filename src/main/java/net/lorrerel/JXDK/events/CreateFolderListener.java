/*
 * Pre, post and failed callbacks for creating a folder, all taking a CreateFolderEvent and each
 * declared to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CreateFolderListener extends EventListener {

    public void preCreateFolder(CreateFolderEvent e) throws CommandFailedException, OperationVetoException;

    public void postCreateFolder(CreateFolderEvent e) throws CommandFailedException,OperationVetoException;

    public void failedCreateFolder(CreateFolderEvent e) throws CommandFailedException,OperationVetoException;
}
