package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>UndoCheckOut Events</b>. */
public interface UndoCheckOutListener extends EventListener {
	/** Called before a <b>UndoCheckOut</b> <b>Operation</b> */
	void preUndoCheckOut(UndoCheckOutEvent evt)
	       throws CommandFailedException, OperationVetoException;

	/** Called after a successful <b>UndoCheckOut</b> <b>Operation</b> */
	void postUndoCheckOut(UndoCheckOutEvent evt)
               throws CommandFailedException, OperationVetoException;

	/** Called after a non-cancelled failed <b>UndoCheckOut</b> <b>Operation</b> */
	void failedUndoCheckOut(UndoCheckOutEvent evt)
                throws CommandFailedException, OperationVetoException;
}
