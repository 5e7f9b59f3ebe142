/*
 * Six connection callbacks, paired by name as will and done for opening, closing and reconnecting.
 * Only connectionWillReconnect may throw OperationVetoException, and only connectionReconnected
 * may throw NonAtomarCommandException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;

public interface ConnectionListener extends EventListener {

    public void connectionWillOpen(ConnectionEvent evt);

    public void connectionOpened(ConnectionEvent evt);

    public void connectionWillClose(ConnectionEvent evt);

    public void connectionClosed(ConnectionEvent evt);

    public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException;

    public void connectionReconnected(ConnectionEvent evt) throws NonAtomarCommandException;
}
