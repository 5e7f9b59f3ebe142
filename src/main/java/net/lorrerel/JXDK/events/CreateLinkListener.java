/*
 * Pre, post and failed callbacks for creating a link, all taking a CreateLinkEvent and each
 * declared to throw CommandFailedException or OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CreateLinkListener extends EventListener {

    public void preCreateLink(CreateLinkEvent e) throws CommandFailedException, OperationVetoException;

    public void postCreateLink(CreateLinkEvent e) throws CommandFailedException, OperationVetoException;

    public void failedCreateLink(CreateLinkEvent e) throws CommandFailedException, OperationVetoException;
}
