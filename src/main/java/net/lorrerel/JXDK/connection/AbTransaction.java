/*
 * Client-side transaction bound to one project connection: it counts nested begin and end calls,
 * records which node handles were created or modified, and on commit or rollback tells the server,
 * detaches itself from the connection's transaction manager and refreshes affected cached nodes.
 * begin raises a nesting level, and the end that brings it back to zero commits. Once marked
 * aborted, begin, end, commit, setModified and getID throw TransactionAbortedException. Rollback
 * holds the connection's transaction write lock while it updates nodes, and both commit and
 * rollback notify registered TransactionListeners at the end.
 */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.TransactionEvent;
import net.lorrerel.JXDK.events.TransactionListener;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Implementation Class of net.lorrerel.JXDK.connection.Transaction
 * @see Transaction
 */
class AbTransaction implements Transaction {

    private static final Logger LOG = Logger.getLogger(Transaction.class.getName());

    /**
     * IDs come from a counter shared by all instances and wrap: once 32767 is handed out the
     * counter exceeds the maximum and restarts at 1, so IDs stay within 1..Short.MAX_VALUE and can
     * repeat.
     */
    private static int ID_MAX_VALUE = Short.MAX_VALUE;
    private static int currentID = 1;

    private EventListenerList listenerList;

    private AbProjectConnection connection;
    private int level;
    private final int id;
    /**
     * Maps each touched handle to whether it was created (true) or only modified (false); a
     * synchronized map because it is used outside the transaction's own monitor.
     */
    private final Map<Handle, Boolean> modificationList;

    /**
     * volatile so getActionCount sees increments made by other threads without taking a lock.
     */
    private volatile int actionCount;
    private boolean isAborted;

    AbTransaction(AbProjectConnection connection) {
        this.id = currentID++;
        if (currentID > ID_MAX_VALUE) {
            currentID = 1;
        }

        this.level = 0;
        this.connection = connection;
        this.listenerList = new EventListenerList();
        this.modificationList = Collections.synchronizedMap(new HashMap<Handle, Boolean>());
    }

    public synchronized void begin() throws TransactionAbortedException {
        check();
        level++;
    }

    /**
     * level is decremented before the zero check, so after two begin calls the first end leaves
     * level 1 and only the second end commits.
     */
    public synchronized void end() throws CommandFailedException {
        check();
        level--;
        if (level == 0) {
            commit();
        }
    }

    synchronized void setAborted(boolean isAborted) {
        this.isAborted = isAborted;
    }

    public synchronized boolean isAborted() {
        return isAborted;
    }

    void incrementActionCount() {
        actionCount++;
    }

    /**
     * Reset is allowed only when at most one action has been counted; a larger count raises
     * IllegalStateException instead of being cleared.
     */
    void resetActionCount() {
        if (actionCount > 1) {
            throw new IllegalStateException("actionCount > 1");
        }
        actionCount = 0;
    }

    public int getActionCount() {
        return actionCount;
    }

    /**
     * Errors from refreshing individual nodes do not stop the loop; the last one is kept and
     * thrown only after the lock is released and listeners have been told of the rollback.
     */
    public void rollback() throws CommandFailedException {
        CommandFailedException updateError = null;

        aquireLock();
        try {
            // only send rollback to server if this connection hasn't been aborted in the meantime
            if (!isAborted()) {
                getConnection().runCommand(AbHandle.ROOT_HANDLE, "TransactionRollback", new ParamList());
            }

            // remove transaction from manager
            getConnection().getTransactionManager().removeTransaction(this);

            // all created tree nodes must be invalidated
            Iterator<DbNode> nodes = getModifiedNodesIterator(true);
            // Created nodes are invalidated rather than refreshed; the iterator only yields nodes
            // still present in the connection's node cache.
            while (nodes.hasNext()) {
                DbNode node = nodes.next();
                getNodeAccessor().invalidate(node);
            }

            // tell all non-created nodes to re-load their children and their properties
            nodes = getModifiedNodesIterator(false);
            while (nodes.hasNext()) {
                // Each node is refreshed inside its own try, so a failure on one node leaves the
                // remaining nodes to be processed.
                try {
                    Node node = nodes.next();
                    Children children = node.children();
                    // Only already cached child lists are walked, so uncached children are not
                    // loaded just to be flushed.
                    if (children.isCached()) {
                        try {
                            // we flush all expanded nodes of all history container node children
                            children.resolve(Collections.<PropertyKey>emptyList()).
                                                                                foreach(null, new AbstractVisitorCommand<Void>() {
                                                                                    public void visitHistoryContainer(HistoryContainerNode node) {
                                                                                        node.children().flush();
                                                                                    }
                                                                                });
                        } catch (OperationVetoException e) {
                            // A veto from the visitor is treated as impossible here and surfaces
                            // as an AssertionError rather than a command failure.
                            throw new AssertionError(e);
                        }
                    }

                    // flush children for this node
                    node.children().updateIfNeeded(false);

                    // flush properties for this node
                    node.properties().flushAll();

                    // fire node change event for this node
                    NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.ALL_UPDATED);
                } catch (CommandFailedException ex) {
                    updateError = ex;
                }
            }
            // The action count is cleared directly after a completed rollback.
            actionCount = 0;
        } catch (TransactionAbortedException e) {
            // rollback may be called during connectionClosed event, and then the transaction is already
            // aborted.
            if (!isAborted()) {
                throw e;
            } else {
                // No server call happens in this case, but the transaction is still removed from
                // the manager so later lookups do not find it.
                LOG.log(Level.FINE, "Got TransactionAbortedException during rollback - ignored.");
                getConnection().getTransactionManager().removeTransaction(this);
            }
        } finally {
            releaseLock();
        }

        // Listeners are notified outside the lock, including after an ignored
        // TransactionAbortedException.
        fireRollbackedEvent();
        if (updateError != null) {
            // transaction state has been updated, but some tree node
            // may not have been able to update their state; so throw exception
            throw updateError;
        }
    }

    private NodeAccessor getNodeAccessor() {
        return AbConnectionNodeAccessor.getInstance();
    }


    public void setCreated(Handle handle) throws TransactionAbortedException {
        setModified(handle, true);
    }

    public void setModified(Handle handle) throws TransactionAbortedException {
        setModified(handle, false);
    }

    /**
     * The first recorded state wins: marking a handle created and later modified keeps true, and
     * the reverse order keeps false; the synchronized block makes the check and the put one step.
     */
    private void setModified(Handle handle, boolean created) throws TransactionAbortedException {
        check();
        synchronized (modificationList) {
            if (!modificationList.keySet().contains(handle)) {
                modificationList.put(handle, created);
            }
        }
    }

    public boolean isModified(Handle handle) {
        return modificationList.keySet().contains(handle);
    }

    public boolean isModified() {
        return !modificationList.isEmpty();
    }

    /**
     * check makes an aborted transaction throw before TransactionCommit is sent; the server call
     * precedes removal from the manager, so a failing commit leaves the transaction registered.
     */
    public void commit() throws CommandFailedException {
        check();

        ParamList inParams = new ParamList();
        getConnection().runCommand(AbHandle.ROOT_HANDLE, "TransactionCommit", inParams);
        getConnection().getTransactionManager().removeTransaction(this);

        // Flush properties 'SCCT'
        for (Handle h : modificationList.keySet()) {
            // Only version handles whose nodes are in the node cache get their SCCT property keys
            // flushed; other modified nodes keep their cached properties.
            if (h.getType() == Handle.Type.VERSION) {
                Node node = getConnection().getNodeCache().get(h);
                if (node != null) {
                    VersionNode version = (VersionNode) node;
                    version.properties().flushAll(PropertyKey.getAllKeys("SCCT"));
                }
            }
        }
        fireCommitedEvent();
    }

    /**
     * Reads the aborted flag under the same monitor that setAborted uses.
     */
    private synchronized void check() throws TransactionAbortedException {
        if (isAborted) {
            throw new TransactionAbortedException();
        }
    }

    public void addTransactionListener(TransactionListener l) {
        listenerList.add(TransactionListener.class, l);
    }

    public void removeTransactionListener(TransactionListener l) {
        listenerList.remove(TransactionListener.class, l);
    }

    /**
     * EventListenerList stores class and listener in alternating slots, so the loop steps by two
     * from the end, notifying the most recently added listener first and creating the event only
     * when a matching listener is found.
     */
    private void fireRollbackedEvent() throws CommandFailedException {
        Object[] listeners = listenerList.getListenerList();
        TransactionEvent event = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TransactionListener.class) {
                if (event == null) {
                    event = new TransactionEvent(this);
                }
                ((TransactionListener) listeners[i + 1]).transactionRollbacked(event);
            }
        }
    }

    private void fireCommitedEvent() throws CommandFailedException {
        Object[] listeners = listenerList.getListenerList();
        TransactionEvent event = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TransactionListener.class) {
                if (event == null) {
                    event = new TransactionEvent(this);
                }
                ((TransactionListener) listeners[i + 1]).transactionCommited(event);
            }
        }
    }

    private AbProjectConnection getConnection() {
        return this.connection;
    }

    protected synchronized int getLevel() {
        return level;
    }

    /**
     * Public ID access fails on aborted transactions; getIDInternal returns the ID regardless and
     * is what the manager uses for lookups by ID.
     */
    public int getID() throws TransactionAbortedException {
        check();
        return id;
    }

    int getIDInternal() {
        return id;
    }

    /**
     * Copies matching nodes into a new list so the caller iterates a snapshot; handles whose nodes
     * are no longer in the node cache are skipped.
     */
    private Iterator<DbNode> getModifiedNodesIterator(boolean getCreated)
                    throws CommandFailedException {
        List<DbNode> nodeList = new ArrayList<DbNode>(modificationList.size());
        for (Map.Entry<Handle, Boolean> entry : modificationList.entrySet()) {
            Handle handle = entry.getKey();
            boolean created = entry.getValue();
            if (getCreated == created) {
                DbNode node = getConnection().getNodeCache().get(handle);
                if (node != null) {
                    nodeList.add(node);
                }
            }
        }

        return ArrayUtilities.unmodifiableIterator(nodeList);
    }

    /**
     * An interrupt while waiting for the write lock is reported as an InterruptedCommandException
     * wrapping the InterruptedException.
     */
    private void aquireLock() throws CommandFailedException {
        try {
            getConnection().getTransactionLock().writeLock().lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(ex);
        }
    }

    private void releaseLock() {
        getConnection().getTransactionLock().writeLock().unlock();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                                           append("connection", getConnection()).
                                           append("level", getLevel()).
                                           append("id", id).
                                           append("actionCount", actionCount).
                                           append("modificationList", modificationList).
                                           toString();
    }
}
