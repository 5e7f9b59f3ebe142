/*
 * Implements each OperationListener callback with an empty body that never throws a veto, so a
 * subclass overrides only the callbacks it cares about.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.OperationVetoException;

public class OperationAdapter implements OperationListener {
	public void operationStarted(OperationEvent evt)
	       throws OperationVetoException {}
	public void operationProgress(OperationEvent evt)
	       throws OperationVetoException {}
	public void operationFinished(OperationEvent evt)
	       throws OperationVetoException {}
}
