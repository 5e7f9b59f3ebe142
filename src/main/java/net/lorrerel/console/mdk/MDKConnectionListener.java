/*
 * Forwards each ConnectionListener callback by passing the event and its matching method id, 21 to
 * 26, to the base listener's sendNotification. Every callback therefore throws
 * IllegalStateException if setObjectId was never called.
 */
package net.lorrerel.console.mdk;

import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;

public class MDKConnectionListener extends MDKBaseListener implements ConnectionListener {
	
	public void connectionWillOpen(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_WILL_OPEN);
	}
	
	public void connectionOpened(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_OPENED);
	}
	
	public void connectionWillClose(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_WILL_CLOSE);
	}
	
	public void connectionClosed(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_CLOSED);
	}
	
	public void connectionWillReconnect(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_WILL_RECONNECT);
	}
	
	public void connectionReconnected(ConnectionEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_RECONNECTED);
	}
}
