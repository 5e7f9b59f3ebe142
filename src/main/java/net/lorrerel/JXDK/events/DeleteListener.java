/*
 * Pre, post and failed callbacks for a delete, each receiving a DeleteEvent and each declared to
 * throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface DeleteListener extends EventListener {

    public void preDelete(DeleteEvent e) throws CommandFailedException,OperationVetoException;

    public void postDelete(DeleteEvent e) throws CommandFailedException,OperationVetoException;

    public void failedDelete(DeleteEvent e) throws CommandFailedException,OperationVetoException;
}
