/*
 * Pre, post and failed callbacks for a check-in, each receiving a CheckInEvent and each declared
 * to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CheckInListener extends EventListener {

    public void preCheckIn(CheckInEvent e) throws CommandFailedException,OperationVetoException;

    public void postCheckIn(CheckInEvent e) throws CommandFailedException,OperationVetoException;

    public void failedCheckIn(CheckInEvent e) throws CommandFailedException,OperationVetoException;
}
