package net.lorrerel.console;

import java.util.EventListener;

import net.lorrerel.JXDK.OperationVetoException;

/**
 * The listener interface for receiving veto'able events related to shutting down a <code>Bridge</code>.<br>
 * The class that is interested in being notified about such events is expected to implement this interface, and the client object is registered with the bridge.
 *
 */
public interface ShutdownListener extends EventListener {

	/**
	 * Indicates that someone is planning to shut down the <code>Bridge</code> the listener is attached to.
	 * If any client wants to prevent the shutdown, an {@link OperationVetoException} should be thrown.
	 * 
	 * <p>Note that this method may be called without a shutdown being performed, 
	 * for example if some other client threw an <code>OperationVetoException</code> on the same event. 
	 * The implementation should keep this in mind and take appropriate steps if necessary.</p>
	 * 
	 * @param event A <code>ShutdownEvent</code> object describing the event source and the parameters relevant for the shutdown procedure. 
	 * @throws OperationVetoException If the current client wants to prevent the <code>Bridge</code> from shutting down.
	 */
	public void shutdownRequested(ShutdownEvent event) throws OperationVetoException;

	/**
	 * The <code>Bridge</code> has completed the shutdown procedure and stopped receiving console connections.<br>
	 * If any clients wants to free associated resources or perform a last cleanup procedure, they can receive a notification of the shutdown by implementing this event.
	 * 
	 * @param event A <code>ShutdownEvent</code> object describing the event source and the parameters relevant for the shutdown procedure. 
	 */
	public void shutdownPerformed(ShutdownEvent event);

}
