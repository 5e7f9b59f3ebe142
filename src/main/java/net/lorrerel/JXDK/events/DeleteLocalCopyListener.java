/*
 * Pre, post and failed callbacks for deleting a local copy. Only the pre callback may throw
 * OperationVetoException; the other two may throw only CommandFailedException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface DeleteLocalCopyListener extends EventListener {

    public void preDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException,OperationVetoException;

    public void postDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException;

    public void failedDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException;
}
