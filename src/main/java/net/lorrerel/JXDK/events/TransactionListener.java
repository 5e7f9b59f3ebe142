package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;

/** <b>Listener</b> for <b>transaction</b> commit and rollback operations */
public interface TransactionListener extends EventListener {
  /** Called after a successful <b>commit</b> <b>Operation</b> */
  void transactionCommited(TransactionEvent evt)
                  throws CommandFailedException;

  /** Called after a successful <b>rollback</b> <b>Operation</b> */
  void transactionRollbacked(TransactionEvent evt)
                    throws CommandFailedException;
}
