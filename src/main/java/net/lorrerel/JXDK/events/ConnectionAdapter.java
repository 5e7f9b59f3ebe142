/*
 * Implements every ConnectionListener method with an empty body, so a subclass overrides only the
 * callbacks it needs. The remaining callbacks do nothing and throw nothing.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;

public class ConnectionAdapter implements ConnectionListener {

    public void connectionClosed(ConnectionEvent evt) {
    }

    public void connectionOpened(ConnectionEvent evt) {
    }

    public void connectionReconnected(ConnectionEvent evt) throws NonAtomarCommandException {
    }

    public void connectionWillClose(ConnectionEvent evt) {
    }

    public void connectionWillOpen(ConnectionEvent evt) {
    }

    public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException
	{
    }
}
