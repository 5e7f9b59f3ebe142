/*
 * Keeps the transactions of one project connection, one per thread, plus an optional special
 * transaction that overrides the per-thread lookup. Transactions are created on demand only when
 * the server reports transaction capability, and can be found again by thread, ID or modified
 * handle. A listener registered on the connection marks modified transactions aborted when the
 * connection closes or is about to reconnect, and forgets all transactions on close.
 */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;

/**
 * Implementation of TransactionManager.
 *
 * @see TransactionManager
 */
class AbTransactionManager implements TransactionManager {

    /**
     * Weak keys mean an entry does not keep a finished thread reachable; transactionList still
     * holds a strong reference to the transaction itself.
     */
    private final Map<Thread, AbTransaction> transactionMap;
    private final List<AbTransaction> transactionList;
    private final AbProjectConnection connection;
    private AbTransaction specialTransaction;

    private class TransactionConnectionListener extends ConnectionAdapter {

        public void connectionWillClose(ConnectionEvent evt) {
            // noOP
        }

        public void connectionClosed(ConnectionEvent evt) {
            resetTransactions(true);

        }

        public void connectionWillReconnect(ConnectionEvent evt) {
            resetTransactions(false);
        }

    }

    AbTransactionManager(AbProjectConnection connection) {
        transactionMap = new WeakHashMap<Thread, AbTransaction>();
        transactionList = new ArrayList<AbTransaction>();

        TransactionConnectionListener listener = new TransactionConnectionListener();
        connection.addConnectionListener(listener);

        this.connection = connection;
    }

    public boolean getSupportsTransactions() throws CommandFailedException {
        return connection.getServerInfo().getCapabilities().contains(CapabilityType.TRANSACTION_CAPABLE);
    }

    protected void setSpecialTransaction(AbTransaction t) {
        this.specialTransaction = t;
    }

    /**
     * Returns null when the server lacks transaction capability, even with autoCreate; the
     * capability check runs before entering the monitor.
     */
    public AbTransaction getTransaction(boolean autoCreate) throws CommandFailedException {
        if (!getSupportsTransactions()) {
            return null;
        }

        AbTransaction transaction;
        synchronized (this) {
            // While a special transaction is set it is returned to every thread and nothing new is
            // created.
            if (specialTransaction != null) {
                return specialTransaction;
            }


            Thread currentThread = Thread.currentThread();
            transaction = transactionMap.get(currentThread);
            if (transaction == null && autoCreate) {
                transaction = new AbTransaction(connection);
                transactionMap.put(currentThread, transaction);
                transactionList.add(transaction);
            }
        }
        return transaction;
    }

    public synchronized AbTransaction getTransaction(int transactionID) {

        for (AbTransaction transaction : transactionList) {
            if (transaction.getIDInternal() == transactionID) {
                return transaction;
            }
        }
        return null;
    }

    public synchronized void removeTransaction(Transaction transaction) {
        // The map entry is removed only if the transaction was in the list; values().remove drops
        // one mapping that points to it.
        if (transactionList.remove(transaction)) {
            transactionMap.values().remove(transaction);
        }
    }

    public synchronized AbTransaction getModificationTransaction(Handle handle) {
        for (AbTransaction transaction : transactionList) {
            if (transaction.isModified(handle)) {
                return transaction;
            }
        }
        return null;
    }

    /**
     * Only transactions with recorded modifications are aborted; on reconnect the list is kept, so
     * unmodified transactions stay usable and aborted ones stay findable until they are removed.
     */
    private synchronized void resetTransactions(boolean clearList) {
        for (AbTransaction transaction : transactionList) {
            if (transaction.isModified()) {
                transaction.setAborted(true);
            }
        }
        if (clearList) {
            transactionMap.clear();
            transactionList.clear();
        }
    }


}
