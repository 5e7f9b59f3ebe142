package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.OperationVetoException;

/**
 * <b>Listener</b> for all <b>Operation/Command</b> related <b>non-vetoable</b> <b>events</b>
 *
 * @see OperationEvent
 */
public interface OperationListener extends EventListener {
	/**
	 * Called before an <b>Operation</b>
	 *
	 * @param evt The <b>event-object</b>
	 * @throws OperationVetoException If the operation being reported is to be canceled
	 */
	void operationStarted(OperationEvent evt)
	       throws OperationVetoException;

	/**
	 * Called after an <b>Operation</b> has <b>progressed successfully</b>
	 *
	 * @param evt The <b>event-object</b>
	 * @throws OperationVetoException If an <b>Operation</b> is
	 *  aborted.
	 */
	void operationProgress(OperationEvent evt)
	     throws OperationVetoException;

	/**
	 * Called at the end of an <b>Operation</b>
	 *
	 * @param evt The <b>event-object</b>
	 * @throws OperationVetoException If an <b>Operation</b> is
	 *  <b>cancel</b>ed.
	 */
	void operationFinished(OperationEvent evt)
	     throws OperationVetoException;
}
