package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/** <b>Listener</b> for <b>Rollback Events</b>. */
public interface RollbackListener extends EventListener {
  /** Called before a <b>Rollback</b> <b>Operation</b> */
  void preRollback(RollbackEvent evt)
		 throws CommandFailedException, OperationVetoException;

  /** Called after a successful <b>Rollback</b> <b>Operation</b> */
  void postRollback(RollbackEvent evt)
		   throws CommandFailedException, OperationVetoException;

  /** Called after a <b>Non-Cancelled</b> failed <b>Rollback</b> <b>Operation</b> */
  void failedRollback(RollbackEvent evt)
		   throws CommandFailedException, OperationVetoException;
}
