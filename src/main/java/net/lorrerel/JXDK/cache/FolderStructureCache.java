/*
 * Keeps the cached children of a folder node in step with the server by comparing a stored child
 * change time stamp against the one the server reports now. The stamp is read from the parent
 * node's "ChangeTimeChild" property before each fill or update and stored only afterwards.
 * Children that change during a fetch therefore leave the stored stamp older than the server's, so
 * the next updateIfNeeded refetches. Both the initial fill and regular fetches add the nodes from
 * createVirtualNodes to the server children through a CompositeNodeGenerator.
 */
package net.lorrerel.JXDK.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.CompositeNodeGenerator;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Structure cache for a folder node. The cached children are refreshed
 * when the server's child change time stamp differs from the stored one.
 */
public class FolderStructureCache extends DbStructureCache {

    /**
     * the time stamp of the most recent update
     */
    private int timeStamp;

    /**
     * Construct a folder cache for the specified node.
     */
    public FolderStructureCache(FolderNode folder) {
        super(folder);
    }

    /**
     * Must be called while holding this cache's lock. Returns false without contacting the server
     * if the cache has never been filled. Otherwise it updates only when the stamps differ, e.g.
     * stored 5 and server 7 gives an update, stores 7 and returns true.
     */
    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        DebugUtilities.assertHoldsLock(this);

        if (!isFilled()) {
            return false;
        }

        int serverTimeStamp = getServerTimeStamp();
        if (serverTimeStamp != timeStamp) {
            this.update(prefetchKeys);
            timeStamp = serverTimeStamp;
            return true;
        } else {
            return false;
        }
    }

    protected <T> GeneratorResult<T> initChildList(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command, NodeGenerator generator) throws CommandFailedException, OperationVetoException {
        // The stamp is read before the children are fetched, so a change made during the fetch is
        // caught by the next updateIfNeeded.
        int serverTimeStamp = getServerTimeStamp();
        GeneratorResult<T> result = super.initChildList(prefetchKeys, handler, command, generator);
        timeStamp = serverTimeStamp;
        return result;
    }

    /**
     * Fills the cache from already loaded database nodes plus the virtual nodes, with no prefetch
     * keys, no response handler and a command that does nothing per child.
     */
    @Override
    public void initFromDbNodes(NodeGenerator generator) throws CommandFailedException {
        try {
            CompositeNodeGenerator initGenerator = new CompositeNodeGenerator(generator, Algorithms.fromCollection(createVirtualNodes()));

            initChildList(Collections.emptyList(), null, Algorithms.<Void>nullCommand(), initGenerator);
        } catch(OperationVetoException e) {
            // A veto is not expected on this path, so it is turned into an AssertionError rather
            // than being declared.
            throw new AssertionError(e);
        }
    }

    /**
     * Every server-driven fetch is extended with the virtual nodes, so they stay in the child list
     * after each update.
     */
    @Override
    protected NodeGenerator createGenerator(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        return new CompositeNodeGenerator(super.createGenerator(prefetchKeys), Algorithms.fromCollection(createVirtualNodes()));
    }

    /**
     * Returns an empty list here, so a plain folder has no virtual children; subclasses can
     * override it to add some.
     */
    protected List<Node> createVirtualNodes() throws CommandFailedException {
        return new ArrayList<Node>();
    }

    /**
     * get server time stamp
     */
    private int getServerTimeStamp() throws CommandFailedException {
        // The property is read through direct(), and -1 is returned as the default when it is
        // absent. The cast to int keeps only the low 32 bits of the long value.
        PropertyKey key = PropertyKey.get("ChangeTimeChild", 0);
        int time = (int) getParentDbNode().properties().direct().getLong(key, -1L);
        return time;
    }

    /**
     * @return a String representation of this object.
     */
    public String toString() {
        return new ToStringHelper(this).appendSuper(super.toString()).append("timeStamp", timeStamp).toString();
    }
}
