package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * NodeCollection, die die Knoten zu einer Liste von Handles liefert.
 */
public class HandleNodeCollection extends AbstractHandleNodeCollection {
    private final ProjectConnection connection;
    private final List<Handle> handles;
    private boolean propertySetOptimizationEnabled;

    /**
     * Erzeugt eine neue HandleNodeCollection fuer eine Menge von Handles.
     * 
     * @param node ein Knoten, uber den eine Verbindung zum Server moeglich ist.
     * @param handles Handle-Liste, die eingelesen werden soll.
     */
    public HandleNodeCollection(DbNode node, Collection<? extends Handle> handles) {
        this(node.getConnection(), handles);
    }
    
    /**
     * Erzeugt eine neue HandleNodeCollection fuer eine Menge von Handles.
     * 
     * @param connection Verbindung, ueber den ein Server-Zugriff moeglich ist.
     * @param handles Handle-Liste, die eingelesen werden soll.
     */
    public HandleNodeCollection(ProjectConnection connection, Collection<? extends Handle> handles) {
        this.connection = connection;
        // Only this constructor sets the flag explicitly. The ParamObjectList constructor leaves
        // it at the inherited default.
        this.failOnInvalidHandle = false;
        // The handles are copied, so later changes to the caller's collection are not seen.
        this.handles = new ArrayList<Handle>(handles);
    }

    public HandleNodeCollection(DbNode node, ParamObjectList objects) {
        this.connection = node.getConnection();
        this.handles = new ArrayList<Handle>(objects.length());
        for (int i=0; i < objects.length(); i++) {
            ParamObject paramObject = objects.get(i);
            handles.add(paramObject.getHandle());
        }
    }
    
    /**
     * Enables the property fetching optimization. In this case, the properties already held in the node
     * cache for the requested handles are passed along with every block.
     */
    public NodeCollection optimize() {
        propertySetOptimizationEnabled = true;
        return this;
    }

    @Override
    public BlockIterator getBlockIterator() {
        return new HandleIterator(failOnInvalidHandle);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("connection", connection)
                .append("handles", handles)
                .append("failOnInvalidHandle",failOnInvalidHandle)
                .toString();
    }

    private class HandleIterator extends HandleBlockIterator {
        private int pos = 0;
        
        public HandleIterator(boolean failOnInvalidHandle) {
            super(failOnInvalidHandle);
        }
        
        @Override
        protected boolean hasMoreBlockParams() {
            return pos < handles.size();
        }
        
        @Override
        protected BlockParam getNextBlockParam(Collection<PropertyKey> propertyKeys, int count) throws CommandFailedException {
            if (!hasMoreBlockParams()) throw new NoSuchElementException("nextBlockParam");
            if (count < 0) throw new IllegalArgumentException("count < 0");
            
            // The range is clamped to the end of the list. For example, with 10 handles, pos 8 and
            // count 5, this gives end 10 and num 2.
            int end = Math.min(handles.size(), pos + count);
            int num = end - pos;
            
            // subList is a view of handles, which is never modified after construction.
            List<Handle> requestHandles = handles.subList(pos, pos + num);
            Map<Handle, PropertyMap> properties = null;
            
            if (propertySetOptimizationEnabled) {
                properties = new HashMap<Handle, PropertyMap>();
                NodeCache nodeCache = connection.getNodeCache();
                for (Handle handle : requestHandles) {
                    // Each cache lookup is guarded by locking the cache for that single handle
                    // only.
                    synchronized (nodeCache) {
                        DbNode node = nodeCache.get(handle);
                        if (node != null) {
                            // An empty key collection means the factory's required keys are taken
                            // from the cache instead.
                            properties.put(handle, node.properties().getAllCached(propertyKeys.isEmpty() ? connection.getFreeNodeFactory().getRequiredKeys() : propertyKeys));
                        } else {
                            // A handle missing from the cache still gets an empty entry, so every
                            // requested handle has a map entry.
                            properties.put(handle, new PropertyList());
                        }
                    }
                }
            }
            
            // The position only advances after the cache lookups, so a failure during lookup
            // leaves pos unchanged.
            pos = end;
            return new BlockParam(connection, requestHandles, propertyKeys, propertySetOptimizationEnabled, properties);
        }
    }
}
