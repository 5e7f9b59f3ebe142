/*
 * Pre, post and failed callbacks for a check-out, each receiving a CheckOutEvent and each declared
 * to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CheckOutListener extends EventListener {

    public void preCheckOut(CheckOutEvent ee)	throws CommandFailedException,OperationVetoException;

    public void postCheckOut(CheckOutEvent ee)	throws CommandFailedException,OperationVetoException;

    public void failedCheckOut(CheckOutEvent ee)	throws CommandFailedException,OperationVetoException;
}
