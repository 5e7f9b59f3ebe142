/*
 * Iterates nodes drawn block by block from a BlockIterator, resolving each block into Node objects
 * with the requested properties prefetched. hasNext refills a private buffer with the next
 * non-empty block when the current one is used up, and nextNode hands buffered nodes out in order.
 * When both direct link properties are prefetched, uninitialized link nodes in a block are
 * initialized with their targets, which are resolved together in one extra request per block.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MemoryLowException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

public class ResolveNodesIterator implements NodeIterator {
    private final BlockIterator blockIterator;
    /**
     * Holds only the current block's resolved nodes; pos indexes the next one nextNode returns.
     */
    private final ArrayList<Node> nodes;
    private final Collection<PropertyKey> propertyList;
    private int pos;
    /**
     * Number of objects requested per block, read from configuration with a default of 50;
     * setRequestBlockSize changes it for later fetches only.
     */
    private int blockSize;

    public ResolveNodesIterator(final BlockIterator blockIterator, final Collection<PropertyKey> prefetchProps) {
        if(blockIterator == null) {
            throw new NullPointerException();
        }
        if(prefetchProps == null) {
            throw new NullPointerException("prefetchProps");
        }
        blockSize = Configuration.getInstance().getInt("net.lorrerel.JXDK.operations.AbstractNodeOperation.defaultBlockSize", 50);
        this.blockIterator = blockIterator;
        this.nodes = new ArrayList<Node>(getRequestBlockSize());
        pos = 0;
        propertyList = prefetchProps;
    }

    public boolean hasNext() throws CommandFailedException {
        if(pos < nodes.size()) {
            return true;
        } else if(blockIterator.hasMoreBlocks()) {
            // A block can add no nodes, for example when it has no connection, so blocks are
            // fetched until the buffer is non-empty or none remain; the recursive call then
            // answers from the refilled buffer or returns false.
            do {
                initNodeList();
            } while(blockIterator.hasMoreBlocks() && nodes.isEmpty());
            return hasNext();
        } else {
            return false;
        }
    }

    public Node nextNode() throws CommandFailedException {
        if(!hasNext()) {
            throw new NoSuchElementException();
        }
        return nodes.get(pos++);
    }

    public void setRequestBlockSize(final int size) {
        if(size <= 0) {
            throw new IllegalArgumentException("size <= 0");
        }
        blockSize = size;
    }

    public int getRequestBlockSize() {
        return blockSize;
    }

    private void initNodeList() throws CommandFailedException {
        // The previous block's nodes are dropped and pos rewinds, so one block is buffered at a
        // time.
        nodes.clear();
        addResolvedNodes(propertyList, nodes);
        pos = 0;
    }

    private void addResolvedNodes(Collection<PropertyKey> keys, ArrayList<Node> list) throws CommandFailedException {
        MemoryLowException.testAndThrow();
        final ObjectBlock block = blockIterator.getNextBlock(keys, getRequestBlockSize());
        final ProjectConnection connection = block.getConnection();
        list.ensureCapacity(list.size() + block.size());
        // A block without a connection adds nothing to the list.
        if(connection != null) {
            List<Node> objects = block.resolve();
            assert !objects.contains(null) : "Block "+block+" returned null objects";
            // Links are only initialized here when both the broken flag and the direct target were
            // prefetched, since both values are read below.
            boolean requestedLinkProperties = keys.contains(PropertyKey.LINKBROKEN_DIRECT) && keys.contains(PropertyKey.LINKTARGET_DIRECT);
            Map<Handle, Node> linkNodeTargets = null;
            for (Node node : objects) {
                if(node instanceof LinkNode && requestedLinkProperties && !((LinkNode)node).isInitialized()) {
                    if(node.properties().getBoolean(PropertyKey.LINKBROKEN_DIRECT, false)) {
                        // A broken link is initialized at once with no target.
                        CollectionsNodeAccessor.instance().initializeLinkNode((LinkNode)node, true, null);
                    } else {
                        if(linkNodeTargets == null) {
                            linkNodeTargets = new HashMap<Handle, Node>();
                        }
                        Handle targetHandle = node.properties().getHandle(PropertyKey.LINKTARGET_DIRECT, Handle.INVALID_HANDLE);
                        if(targetHandle != Handle.INVALID_HANDLE) {
                            // A link without a valid target handle stays uninitialized. Two links
                            // with the same target handle share one map key, so only the later of
                            // them is kept for initialization.
                            linkNodeTargets.put(targetHandle, node);
                        }
                    }
                }
                // Every resolved node is added in block order; links waiting for their target are
                // initialized in place afterwards.
                list.add(node);
            }
            if(linkNodeTargets != null) {
                final Map<Handle, Node> finalLinkNodeTargets = linkNodeTargets;
                // All collected targets are resolved in one collection, using the same property
                // keys and block size as the main request.
                final HandleNodeCollection handleNodeCollection = new HandleNodeCollection(connection, linkNodeTargets.keySet());
                try {
                    handleNodeCollection.resolve(keys, blockSize).foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
                        public Void execute(ResponseHandler handler, Node targetNode) throws CommandFailedException, OperationVetoException {
                            // Each resolved target is matched back to its link node through its
                            // handle.
                            LinkNode linkNode = (LinkNode)finalLinkNodeTargets.get(((DbNode)targetNode).getHandle());
                            CollectionsNodeAccessor.instance().initializeLinkNode(linkNode, false, targetNode);
                            return null;
                        }
                    });
                } catch(OperationVetoException e) {
                    // The command above never vetoes, so a veto here is reported as an assertion
                    // error instead of a checked failure.
                    throw new AssertionError(e);
                }
            }
        }
    }

    public void close() throws CommandFailedException {
        blockIterator.close();
    }

    public String toString() {
        return new ToStringHelper(this)
            .append("propertyList", propertyList)
            .append("blockSize", blockSize)
            .toString();
    }
}
