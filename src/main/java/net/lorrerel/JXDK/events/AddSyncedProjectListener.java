/*
 * Three callbacks for adding a synced project, named pre, post and failed, all taking the same
 * event type and each declared to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface AddSyncedProjectListener extends EventListener {

    public void preAddSyncedProject(AddSyncedProjectEvent e) throws CommandFailedException,OperationVetoException;

    public void postAddSyncedProject(AddSyncedProjectEvent e) throws CommandFailedException,OperationVetoException;

    public void failedAddSyncedProject(AddSyncedProjectEvent e) throws CommandFailedException,OperationVetoException;
}
