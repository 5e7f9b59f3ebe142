package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>Move Events</b>. */
public interface MoveListener extends EventListener {
	/** Called before a <b>Move</b> <b>Operation</b> */
	void preMove(MoveEvent evt)
	       throws CommandFailedException, OperationVetoException;
	/** Called after a successful <b>Move</b> <b>Operation</b> */
	void postMove(MoveEvent evt)
               throws CommandFailedException, OperationVetoException;
	/** Called after a <b>Non-Cancelled</b> failed <b>Move</b> <b>Operation</b> */
	void failedMove(MoveEvent evt)
               throws CommandFailedException, OperationVetoException;
}
