package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>Rename Events</b>. */
public interface RenameListener extends EventListener {
	/** Called before a <b>Rename</b> <b>Operation</b> */
 	void preRename(RenameEvent evt)
	       throws CommandFailedException, OperationVetoException;

	/** Called after a successful <b>Rename</b> <b>Operation</b> */
	void postRename(RenameEvent evt)
                throws CommandFailedException, OperationVetoException;

	/** Called after a <b>non-cancelled</b> failed <b>Rename</b> <b>Operation</b> */
	void failedRename(RenameEvent evt)
                throws CommandFailedException, OperationVetoException;
}
