/*
 * Builds the list of clip nodes associated with one master clip or subclip node. getNodeCollection
 * returns an empty collection for an invalid handle, for a node the shared clip filter rejects, or
 * for one that does not resolve to an asset file node. Otherwise it gathers either the nodes
 * returned by GetAssociationsCommand, when the resolved node can emulate referenced assets, or the
 * parents of its link nodes. It then appends other clips that use the same physical media: file
 * mobs reached by forward Physical_Mob_Dependency links, then their backward-linked parent mobs
 * other than the clip itself, each resolved to its first link.
 */
package com.dratetro.workgroup.gui.dialog.clipAssociations;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetAssociationsCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * Creates a NodeCollection of master clips and subclips referenced by the media contained in a master clip or a subclip.
 *
 */
public class ClipAssociationsNodeProducer extends NodeCollectionNodeProducer {

    @SuppressWarnings("unused")
    private static final Logger LOG = Logger.getLogger(ClipAssociationsNodeProducer.class.getName());

    private Node node;

    /**
     * Shared by every instance and set up once in the static block, which also rejects nodes of
     * the file mob MIME type, so such nodes yield an empty collection.
     */
    private static AvClipNodeFilter filter = new AvClipNodeFilter(false);

    static {
        filter.reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
    }
    
    /**
     * 
     * @param node the node of interest.
     */
    public ClipAssociationsNodeProducer(Node node) {
        // The superclass gets an empty collection; the real content comes from the
        // getNodeCollection override.
        super(NodeCollection.EMPTY_COLLECTION, node);
        this.node = node;
    }

    /**
     * Return a new instance of ClipAssociationsNodeProducer, 
     * based on the same node as <code>this</code> 
     */
    public NodeProducer newInstance() {
        // Only the node is carried over; nothing gathered by this instance is passed to the copy.
        return new ClipAssociationsNodeProducer(node);
    }

    /**
     * Get the actual collection of nodes to display
     */
    protected NodeCollection getNodeCollection() throws CommandFailedException {
        // The cast requires the node to be a DbNode; any other node throws ClassCastException
        // here.
        if (((DbNode) node).getHandle() == Handle.INVALID_HANDLE) {
            return NodeCollection.EMPTY_COLLECTION;
        }

        if (filter.accept(node) == false) {
            return NodeCollection.EMPTY_COLLECTION;
        }

        // Later steps use the resolved asset node, except GetAssociationsCommand, which still runs
        // on the original node.
        AbstractAssetFileNode anode = AvUtil.resolveNode(node);
        if (anode == null) {
            return NodeCollection.EMPTY_COLLECTION;
        }
        
        final List<DbNode> resultList = new ArrayList<DbNode>();
        // One handler serves both the association or link walk and the duplicate search.
        ResponseHandler handler = new ResponseHandler();
        try {
            if (anode.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)) {
                NodeCollection parents = GetAssociationsCommand.create().execute(handler, node);
                // Each associated node is added as it is, cast to DbNode.
                parents.foreach(handler, new Command<Void>() {
                    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException  {
                        resultList.add((DbNode)node);
                        return null;
                    }
                });
            } else {
                NodeCollection links = AvUtil.findLinkNodes(anode);
                links.foreach(handler, new Command<Void>() {
                    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException  {
                        // For link nodes, the parent of each link is listed, not the link itself.
                        resultList.add((DbNode)node.getParent());
                        return null;
                    }
                });
            }
            // Appended after the associations; duplicates are removed only within this list, not
            // against the entries added above.
            Collection<DbNode> thisClipsDups = getThisClipsDups(handler, anode);
            resultList.addAll(thisClipsDups);
        } catch (OperationVetoException e) {
            // A veto from these commands surfaces as an AssertionError rather than as a declared
            // exception.
            throw new AssertionError (e);
        }
        return new NodeListNodeCollection(resultList);
    }

    /**
     * Treats the forward Physical_Mob_Dependency links of n as file mobs and collects, for each
     * one, the other clips that depend on it. Example: if file mobs F1 and F2 both have parent mob
     * P, P is added once, because contains is checked before each add.
     */
    private Collection<DbNode> getThisClipsDups(ResponseHandler handler, final DbNode n) throws CommandFailedException, OperationVetoException {
        final List<DbNode> result = new ArrayList<DbNode>();
        NodeCollection fileMobs = n.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_FORWARD_LINK);
        fileMobs.foreach(handler, new AbstractVisitorCommand<Void>(){
            @Override
            public void visitDbItem(final DbNode fileMob) throws CommandFailedException, OperationVetoException {
                // Uses the visitor's own handler and passes n as the clip to exclude.
                Collection<DbNode> c = getThisClipsParentMobs(getHandler(), fileMob, n);
                for (DbNode node : c) {
                    if (false == result.contains(node)) {
                        result.add(node);
                    }
                }
            }
        });
       return result; 
    }

    /**
     * Follows the backward Physical_Mob_Dependency links of file mob n to the mobs that use it. A
     * parent mob is skipped when it is the same object as myParent or has exactly the same name;
     * with a null myParent, the name to skip is the empty string.
     */
    private Collection<DbNode> getThisClipsParentMobs(ResponseHandler handler, final DbNode n, final DbNode myParent) throws CommandFailedException, OperationVetoException {
        final List<DbNode> result = new ArrayList<DbNode>();
        final String myName = null == myParent ? "" : myParent.getName();
        NodeCollection nc = n.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_BACKWARD_LINK);
        nc.foreach(handler, new AbstractVisitorCommand<Void>(){
            @Override
            public void visitDbItem(DbNode parentMob) throws CommandFailedException, OperationVetoException {
                // Identity comparison; an equal but distinct object is caught only by the name
                // check below.
                if (null != parentMob && parentMob != myParent) {
                    String thisName = parentMob.getName();
                    // A null name never equals myName, so such a mob is kept.
                    if (false == myName.equals(thisName)) {
                        // We don't want to resolve the original parent. Resolve only the associates.
                        parentMob = resolveFirstLink(parentMob);
                        result.add(parentMob);
                    }
                }
            }
        });
       return result; 
    }

    private DbNode resolveFirstLink(DbNode parentMob) throws CommandFailedException {
        // Falls back to the mob itself when it is not an asset file node, or when its first link
        // is missing or not a DbNode.
        if (parentMob instanceof AbstractAssetFileNode) {
            Node firstLink = AvUtil.findFirstLinkNode((AbstractAssetFileNode)parentMob);
            if (firstLink instanceof DbNode) {
                parentMob = (DbNode) firstLink;
            }
        }
        return parentMob;
    }
    
}
