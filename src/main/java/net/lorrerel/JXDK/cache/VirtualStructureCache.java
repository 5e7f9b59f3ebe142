/*
 * Holds child nodes that a subclass builds in initChildren, which foreach and size call before
 * every use. isFilled, add and remove go by the protected childrenInitialized flag, which this
 * class only ever resets, in flush; so it is the subclass's initChildren that marks the list as
 * built. update and updateIfNeeded never contact the server, and flush empties the list so that
 * the next foreach or size call rebuilds it.
 */
package net.lorrerel.JXDK.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * An implementation of StructureCache that stores virtual nodes. A subclass is required to create these.
 * <p>
 * <emp>The StructureCache implementation does not provide any synchronization to protect itself; this must be done in the calling class.</emp>
 * 
 */
public abstract class VirtualStructureCache implements StructureCache {
    private final DefaultNode parent;
    /**
     * The list object is never replaced; flush empties it in place, and it is iterated
     * unmodifiably.
     */
    private final List<Node> children = new ArrayList<Node>();
    /**
     * Until a subclass sets this, the cache counts as unfilled, and add and remove change nothing.
     */
    protected boolean childrenInitialized = false;

    public VirtualStructureCache(DefaultNode parent) {
        if (null == parent) {
            throw new NullPointerException("parent");
        }
        this.parent = parent;
    }

    @Override
    public <T> GeneratorResult<T> foreach(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        // initChildren runs on every call, so the subclass must skip rebuilding once the flag is
        // set or the list will be filled again.
        initChildren();
        return Algorithms.foreach(ArrayUtilities.unmodifiableIterator(children), handler, command);
    }

    @Override
    public void add(Node child) {
        // Before initialization the child is dropped with no event; it appears only if
        // initChildren creates it.
        if (childrenInitialized) {
            children.add(child);
            NodeEventModel.getInstance().fireNodesAddedEvent(getParent(), Collections.singletonList(child));
        }
    }


    @Override
    public boolean isFilled() {
        return childrenInitialized;
    }

    @Override
    public void remove(Node child) {
        if (childrenInitialized) {
            // List.remove matches by equals and removes only the first occurrence, yet the removed
            // event fires even if the child was absent.
            children.remove(child);
            NodeEventModel.getInstance().fireNodesRemovedEvent(getParent(), Collections.singletonList(child));
        }
    }


    /**
     * Does nothing; virtual nodes are not updated from the server side.
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    @Override
    public void update(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        // nop
    }

    /**
     * Never updates the cache.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @return false
     */
    @Override
    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        return false;
    }


    @Override
    public int size(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        initChildren();
        return children.size();
    }

    @Override
    public void flush() {
        // The flag and the list are cleared before the flushed event, so listeners already see an
        // empty, unfilled cache.
        childrenInitialized = false;
        children.clear();
        NodeEventModel.getInstance().fireNodeFlushedEvent(getParent(), 0);
    }

    @Override
    public NodeCollection direct() throws CommandFailedException {
        return null;
    }

    @Override
    public void initFromDbNodes(NodeGenerator generator) throws CommandFailedException {
        throw new UnsupportedOperationException();
    }


    protected DefaultNode getParent() {
        return parent;
    }

    /**
     * Must build the children list on demand; it is called before every foreach and size.
     */
    protected abstract void initChildren() throws CommandFailedException;

    @Override
    public String toString() {
        return new ToStringHelper(this).append("children", children).toString();
    }
}
