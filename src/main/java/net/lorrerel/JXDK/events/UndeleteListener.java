package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>Undelete Events.</b> */
public interface UndeleteListener extends EventListener {
	/** Called before a <b>Undelete</b> <b>Operation</b> */
	void preUndelete(UndeleteEvent evt)
	       throws CommandFailedException, OperationVetoException;
	/** Called after a successful <b>Undelete</b> <b>Operation</b> */
	void postUndelete(UndeleteEvent evt)
               		throws CommandFailedException, OperationVetoException;
	/** Called after a <b>non-cancelled</b> failed <b>Undelete</b> <b>Operation</b> */
	void failedUndelete(UndeleteEvent evt)
                throws CommandFailedException, OperationVetoException;
}
