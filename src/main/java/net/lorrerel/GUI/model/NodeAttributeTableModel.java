/*
 * Keeps the rows of a table of nodes in sync with a node producer, which calls this model as its
 * consumer: getKeys and prepareNodes run in the producer's thread, and addNodes, removeNodes and
 * removeAll change the rows. Each row is an array of cached values keyed by its node, and each
 * cell starts with a marker for "not fetched". Reading such a cell queues it with the prefetcher,
 * which gets keys and values through DataExchangeHandler and writes them back with
 * setAttributesUI. Operation listeners hear when a fetch starts and ends, and a veto from any of
 * them cancels the fetch.
 */
package net.lorrerel.GUI.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.eventhandler.Handler;
import net.lorrerel.GUI.groupabletable.ColumnPrefetchable;
import net.lorrerel.GUI.model.cache.IndexCacheInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;

/**
 * Table of nodes: one row per node its node producer delivers, one column per node attribute.
 * Attribute values are fetched in the background (in blocks, by FetchAttributesWorker) the first
 * time a cell asks for them; until then the cell is empty. Column -1 gives the node of a row.
 */
public class NodeAttributeTableModel extends AbstractTableModel
        implements NodeEnabledTableModel, NodeConsumer, ColumnPrefetchable {

    /** Marks a value that has not been fetched yet. */
    private static final Object NOT_FETCHED = new Object();

    /**
     * Handed to the prefetcher as its batch count.
     */
    private static final int BATCH_COUNT = 50;

    /**
     * A node attribute shown with the values of a second ("relative") attribute: the keys of both
     * are fetched together, so a renderer can show the relative value as well.
     */
    public static class RelativesNodeAttribute<T, R> implements NodeAttribute<T> {

        /**
         * Every value, write, type and read-only check goes to this attribute; the relative only
         * adds its keys.
         */
        private final NodeAttribute<T> attribute;

        private final NodeAttribute<R> relative;

        protected RelativesNodeAttribute(NodeAttribute<T> attribute, NodeAttribute<R> relative) {
            this.attribute = attribute;
            this.relative = relative;
        }

        public static <T, R> RelativesNodeAttribute<T, R> create(NodeAttribute<T> attribute, NodeAttribute<R> relative) {
            return new RelativesNodeAttribute<T, R>(attribute, relative);
        }

        public NodeAttribute<R> getRelative() {
            return relative;
        }

        public T get(Node node) throws CommandFailedException, PropertyNotSetException {
            return attribute.get(node);
        }

        public T get(Node node, T defaultValue) throws CommandFailedException {
            return attribute.get(node, defaultValue);
        }

        public T getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
            return attribute.getInternal(node, valueMap);
        }

        public T getInternal(Node node, PropertyMap valueMap, T defaultValue) throws CommandFailedException {
            return attribute.getInternal(node, valueMap, defaultValue);
        }

        public boolean isReadOnly() throws CommandFailedException {
            return attribute.isReadOnly();
        }

        public void set(Node node, T value) throws CommandFailedException {
            attribute.set(node, value);
        }

        public Class<?> getType() {
            return attribute.getType();
        }

        public Collection<PropertyKey> getKeys() {
            // Attribute keys come first, then the relative's, without duplicates. For example,
            // keys [a, b] and [b, c] give [a, b, c].
            Set<PropertyKey> keys = new LinkedHashSet<PropertyKey>(attribute.getKeys());
            keys.addAll(relative.getKeys());
            return keys;
        }

        public String toString() {
            return attribute.toString();
        }
    }

    /**
     * What the background attribute fetching needs from the model.
     */
    public class DataExchangeHandler {

        /**
         * The values of the given columns for the node, read from the given properties.
         */
        public Object[] calculateAttributeValues(Node node, Object[] oldValues, int[] columns, PropertyMap properties)
                throws CommandFailedException {
            // Entry i holds the value of column columns[i], not of column i.
            Object[] result = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                result[i] = value(attributes.get(columns[i]), node, properties);
            return result;
        }

        public List<PropertyKey> toColumnKeys(int[] columns) {
            // Keys shared by several columns appear once, in order of first use, so each property
            // is requested only once.
            Set<PropertyKey> keys = new LinkedHashSet<PropertyKey>();
            for (int column : columns)
                keys.addAll(attributes.get(column).getKeys());
            return new ArrayList<PropertyKey>(keys);
        }

        /**
         * The nodes of the rows the view shows; all nodes when no view told the model.
         */
        public List<Node> getVisibleNodes() {
            // A copy, so the caller's list does not change when rows are added or removed.
            if (indexCacheInfo == null)
                return new ArrayList<Node>(nodes);
            List<Node> visible = new ArrayList<Node>();
            for (int index : indexCacheInfo.getHardLinkedIndecies(false)) {
                // Indices held by the cache can outlast the rows they pointed to, so those beyond
                // the current row count are skipped.
                if (index >= 0 && index < nodes.size())
                    visible.add(nodes.get(index));
            }
            return visible;
        }

        /**
         * Stores fetched values (event thread) and drops the rows of nodes that no longer exist.
         */
        public void setAttributesUI(int[] columns, Map<Node, Object[]> fetched, Set<Node> removed) {
            int first = Integer.MAX_VALUE;
            int last = -1;
            for (Map.Entry<Node, Object[]> entry : fetched.entrySet()) {
                Object[] row = values.get(entry.getKey());
                // The node's row was removed while its values were being fetched, so the values
                // are dropped.
                if (row == null)
                    continue;
                for (int i = 0; i < columns.length; i++)
                    row[columns[i]] = entry.getValue()[i];
                int index = nodes.indexOf(entry.getKey());
                // Expects every node in values to also be in nodes, which addNodes, removeNodes
                // and removeAll keep true, so the index is never -1.
                first = Math.min(first, index);
                last = Math.max(last, index);
            }
            // One event covers the span from the lowest to the highest updated row. For example,
            // updates to rows 3 and 7 fire rows 3..7.
            if (last >= 0)
                fireTableRowsUpdated(first, last);
            // Removal comes after the updates, so the indices used above still match the rows.
            if (!removed.isEmpty())
                removeNodes(new ArrayList<Node>(removed));
        }

        public void fireStartEvent() {
            fireOperation(true);
        }

        public void fireEndEvent() {
            fireOperation(false);
        }
    }

    /**
     * Column i of the table is attribute i of this copy.
     */
    private final List<NodeAttribute<?>> attributes;

    /**
     * Row order. It holds the same nodes as the keys of values.
     */
    private final List<Node> nodes = new ArrayList<Node>();

    /**
     * Per node, one cached value per column, or NOT_FETCHED.
     */
    private final Map<Node, Object[]> values = new HashMap<Node, Object[]>();

    /**
     * Written in the producer's thread by prepareNodes and emptied by addNodes and removeAll,
     * hence concurrent.
     */
    private final Map<Node, Object[]> prepared = new ConcurrentHashMap<Node, Object[]>();

    /**
     * Iterating this set requires holding its lock, which disableHandlers does.
     */
    private final Set<Handler> handlers = Collections.synchronizedSet(new HashSet<Handler>());

    private final EventListenerList operationListeners = new EventListenerList();

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final DataExchangeHandler dataHandler = new DataExchangeHandler();

    private final FetchAttributesWorker.PrefetchController prefetcher;

    /**
     * Volatile because getKeys and prepareNodes read it in the producer's thread.
     */
    private volatile int[] prefetchColumns;

    private NodeProducer producer;

    private IndexCacheInfo indexCacheInfo;

    /** A new node filter of the producer (a view filter) reloads the rows of a shown model. */
    private final PropertyChangeListener filterListener = new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent evt) {
            // The producer may fire this outside the event thread, so the reload is moved there.
            if ("nodeFilter".equals(evt.getPropertyName()))
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // By the time this runs the producer may have been replaced, so only the
                        // current one's filter counts. A model that no table listens to is not
                        // reloaded.
                        if (evt.getSource() == producer && getTableModelListeners().length > 0)
                            startProduction(false);
                    }
                });
        }
    };

    @SuppressWarnings("unchecked")
    public NodeAttributeTableModel(NodeProducer producer, List nodeAttributes) {
        // Copied, so later changes to the caller's list do not change the columns.
        this.attributes = new ArrayList<NodeAttribute<?>>(nodeAttributes);
        this.prefetcher = FetchAttributesWorker.createPrefetcher(dataHandler, Dispatchers.createQueue(),
                new LinkedHashSet<Node>(), BATCH_COUNT, true, "NodeAttributeTableModel");
        this.producer = producer;
        // Production does not start here, but when addTableModelListener gets the first listener.
        producer.setConsumer(this);
        producer.addPropertyChangeListener(filterListener);
    }

    public List<NodeAttribute<?>> getNodeAttributes() {
        return Collections.unmodifiableList(attributes);
    }

    public NodeProducer getNodeProducer() {
        return producer;
    }

    /**
     * Replaces the producer: the old one stops, the rows are cleared and the new one starts
     * delivering nodes.
     */
    public void setNodeProducer(NodeProducer producer) {
        NodeProducer old = this.producer;
        // Handing in the same producer again neither interrupts nor detaches it.
        if (old != null && old != producer) {
            old.interrupt();
            old.setConsumer(NodeConsumer.NULL_NODE_CONSUMER);
        }
        // Removed even when unchanged and then added again, so the listener is never registered
        // twice.
        if (old != null)
            old.removePropertyChangeListener(filterListener);
        this.producer = producer;
        producer.setConsumer(this);
        producer.addPropertyChangeListener(filterListener);
        // PropertyChangeSupport fires nothing when old and new are the same non-null producer.
        propertyChangeSupport.firePropertyChange("producer", old, producer);
        startProduction(false);
    }

    /**
     * Lets the producer deliver its nodes again; unless append is set, the current rows are
     * cleared first (a refresh), otherwise the delivered nodes are added to them.
     */
    public void startProduction(boolean append) {
        // Stops the current delivery before the rows are cleared, so its nodes do not land among
        // the new ones.
        producer.interrupt();
        if (!append)
            removeAll();
        producer.startProduction(Dispatchers.getDefault());
    }

    /**
     * The producer given to the constructor starts delivering when the model gets its first
     * listener, i.e. when a table (or a model over it) shows it.
     */
    public void addTableModelListener(TableModelListener l) {
        // Only the first listener starts production; later listeners see the rows already
        // delivered.
        boolean first = getTableModelListeners().length == 0;
        super.addTableModelListener(l);
        if (first)
            startProduction(false);
    }

    public void setIndexCacheInfo(IndexCacheInfo indexCacheInfo) {
        this.indexCacheInfo = indexCacheInfo;
    }

    public boolean setPrefetchColumns(int[] columns) {
        // Returns false, and changes nothing, when the columns are unchanged; two nulls count as
        // equal.
        if (Arrays.equals(prefetchColumns, columns))
            return false;
        // Cloned, so later changes to the caller's array do not change which columns are
        // prefetched.
        prefetchColumns = columns == null ? null : columns.clone();
        return true;
    }

    public void dispose() {
        // Detached from the producer and its filter first, so nothing more is delivered while the
        // fetching is cancelled.
        producer.interrupt();
        producer.setConsumer(NodeConsumer.NULL_NODE_CONSUMER);
        producer.removePropertyChangeListener(filterListener);
        prefetcher.cancelAndCleanup();
        disableHandlers();
    }

    public int getRowCount() {
        return nodes.size();
    }

    public int getColumnCount() {
        return attributes.size();
    }

    public String getColumnName(int column) {
        return String.valueOf(attributes.get(column));
    }

    public Class<?> getColumnClass(int column) {
        Class<?> type = attributes.get(column).getType();
        // Columns with no type are treated as Object.
        return type == null ? Object.class : type;
    }

    public Node getNodeForRow(int row) {
        // Out-of-range rows give null instead of throwing.
        return row >= 0 && row < nodes.size() ? nodes.get(row) : null;
    }

    public Object getValueAt(int row, int column) {
        Node node = nodes.get(row);
        // Column -1 (any negative column) gives the node itself.
        if (column < 0)
            return node;
        Object[] row_ = values.get(node);
        // The fetch runs in the background and returns null for now. When its values arrive,
        // setAttributesUI fires a row update, and the table reads the cell again.
        if (row_[column] == NOT_FETCHED) {
            prefetcher.prefetch(node, column);
            return null;
        }
        return row_[column];
    }

    public boolean isCellEditable(int row, int column) {
        try {
            // Column -1 is never editable. If the read-only check fails, the failure is logged and
            // the cell counts as read-only.
            return column >= 0 && !attributes.get(column).isReadOnly();
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int column) {
        Node node = nodes.get(row);
        try {
            ((NodeAttribute<Object>) attributes.get(column)).set(node, value);
            values.get(node)[column] = value;
            fireTableCellUpdated(row, column);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }
    }

    // NodeConsumer

    public Collection<PropertyKey> getKeys() {
        // Read into a local, so the null check and the use see the same array.
        int[] columns = prefetchColumns;
        if (columns == null) {
            // Without prefetch columns every column is requested. For example, three attributes
            // give columns {0, 1, 2}.
            columns = new int[attributes.size()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = i;
        }
        return dataHandler.toColumnKeys(columns);
    }

    /**
     * Runs in the producer's thread before the nodes are added: reads the values of the prefetch
     * columns, so the rows show them at once.
     */
    public void prepareNodes(List<Node> nodes) throws CommandFailedException {
        int[] columns = prefetchColumns;
        // Rows then start with every cell unfetched.
        if (columns == null || columns.length == 0)
            return;
        for (Node node : nodes) {
            // Columns that are not prefetched stay NOT_FETCHED; a prefetched value the node lacks
            // becomes null.
            Object[] row = newRow();
            for (int column : columns)
                row[column] = attributes.get(column).get(node, null);
            prepared.put(node, row);
        }
    }

    public void addNodes(List<Node> added) {
        int first = nodes.size();
        for (Node node : added) {
            // A node already shown is ignored, so a node never gets two rows.
            if (values.containsKey(node))
                continue;
            // Removing the prepared row keeps that map from holding nodes already added.
            Object[] row = prepared.remove(node);
            values.put(node, row != null ? row : newRow());
            nodes.add(node);
        }
        // The new rows are appended at the end. For example, with 10 rows and 3 new nodes the
        // event covers rows 10..12.
        if (nodes.size() > first)
            fireTableRowsInserted(first, nodes.size() - 1);
    }

    public void removeNodes(List<Node> removed) {
        Set<Node> gone = new HashSet<Node>(removed);
        // Walking backwards keeps the indices of rows not yet visited valid when a row is removed,
        // and each event names the row's index at that moment.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            if (gone.contains(node)) {
                nodes.remove(i);
                values.remove(node);
                fireTableRowsDeleted(i, i);
            }
        }
    }

    public void removeAll() {
        // Handlers and pending fetches belong to the rows being removed, so they are stopped
        // before the rows go.
        disableHandlers();
        prefetcher.cancelAndCleanup();
        int n = nodes.size();
        nodes.clear();
        values.clear();
        prepared.clear();
        // An empty table fires nothing, since 0..-1 is no range.
        if (n > 0)
            fireTableRowsDeleted(0, n - 1);
    }

    /**
     * Forgets the values of the node, so they are fetched again.
     */
    public void updateNode(Node node) {
        // Nodes without a row are ignored.
        if (!values.containsKey(node))
            return;
        // A new unfetched row makes the next getValueAt queue the node again.
        values.put(node, newRow());
        int index = nodes.indexOf(node);
        fireTableRowsUpdated(index, index);
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    private void disableHandlers() {
        synchronized (handlers) {
            // Disabled before they are dropped, so a handler still held elsewhere does nothing
            // after this.
            for (Handler handler : handlers)
                handler.setDisabled(true);
            handlers.clear();
        }
    }

    private Object[] newRow() {
        Object[] row = new Object[attributes.size()];
        // The marker tells an unfetched cell from a fetched value that is null.
        Arrays.fill(row, NOT_FETCHED);
        return row;
    }

    private static <T> T value(NodeAttribute<T> attribute, Node node, PropertyMap properties)
            throws CommandFailedException {
        // Reads from the properties fetched in this batch; a property that is not set gives null
        // instead of an exception.
        return attribute.getInternal(node, properties, null);
    }

    // listeners

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /** Listeners of the background attribute fetching. */
    public void addOperationListener(OperationListener listener) {
        operationListeners.add(OperationListener.class, listener);
    }

    public void removeOperationListener(OperationListener listener) {
        operationListeners.remove(OperationListener.class, listener);
    }

    private void fireOperation(boolean started) {
        // The same event goes to every listener; the last two arguments say there is no progress
        // to report.
        OperationEvent event = new OperationEvent(this, null, "FetchAttributes", 0, null, OperationEvent.NO_PROGRESS);
        for (OperationListener listener : operationListeners.getListeners(OperationListener.class)) {
            try {
                if (started)
                    listener.operationStarted(event);
                else
                    listener.operationFinished(event);
            }
            catch (OperationVetoException ex) {
                // A veto cancels the fetch, but the remaining listeners are still notified.
                prefetcher.cancelAndCleanup();
            }
        }
    }
}
