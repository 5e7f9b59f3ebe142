package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ArrayUtilities;

/**
 * Retrieves a collection of {@link LabelNode} objects contained in a
 * {@link VersionControlFolderNode}, {@link VersionControlFileNode} or {@link AbstractAssetFileNode}.
 */
public class GetLabelsCommand extends AbstractCommand<NodeCollection>
{
    /**
     * A flag indicating whether to download the full list of labels or not.
     */
    private boolean fullList;

    protected GetLabelsCommand()
    {
    }

    /**
     * Creates a new instance of this command.
     *
     * @param fullList <code>true</code> to request the full label list from the server, <code>false</code> to read
     *        the labels from the item's history container.
     *
     * @return a new instance of this command.
     */
    public static GetLabelsCommand create(boolean fullList)
    {
        GetLabelsCommand cmd = CommandFactory.getInstance().createParam(GetLabelsCommand.class);
        cmd.setGetFullList(fullList);
        return cmd;
    }

    /**
     * Sets whether to download the full list of labels or not.
     *
     * @param fullList <code>true</code> to request the full label list from the server, <code>false</code> to read
     *        the labels from the item's history container.
     */
    public void setGetFullList(boolean fullList)
    {
        this.fullList = fullList;
    }

    /**
     * Returns the <code>fullList</code> property.
     *
     * @return <code>true</code> if full label list will be fetched, <code>false</code> otherwise.
     */
    public boolean getGetFullList()
    {
        return fullList;
    }

    /**
     * Enumerates labels for the given item.
     *
     * @param responseHandler the response handler.
     * @param node a node.
     *
     * @return a {@link NodeCollection} of {@link LabelNode} objects.
     *
     * @throws CommandFailedException if the command fails.
     * @throws OperationVetoException if execution is canceled by vote.
     */
    public NodeCollection executeGetLabels(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        return execute(responseHandler, node);
    }

    protected AbstractVisitorCommand<NodeCollection> internalCommand()
    {
        return new AbstractVisitorCommand<NodeCollection>()
        {
            public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException
            {
                setResult(enumLabels(node));
            }

            public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException
            {
                setResult(enumLabels(node));
            }

            // Following a link re-dispatches this same visitor on the target. A chain of links
            // therefore resolves one hop per visit until it reaches a folder or file.
            public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
            {
                /*
                 * The link node could point to a folder, a file, or a link to another item. We must defer resolution to
                 * the target of this link, and revisit the command.
                 */
                node.acceptOnTarget(this);
            }

            public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException
            {
                setResult(enumLabels(node));
            }

            // There are two sources of labels. With fullList false, labels come from the node's
            // local history container. With fullList true, the server's full label request is
            // used.
            private NodeCollection enumLabels(DbNode node) throws CommandFailedException
            {
                if (!fullList)
                {
                    // The label nodes are in the node's "NxN:History" container.
                    Node historyContainer = JXDKUtilities.findNode(node, "NxN:History");
                    if (historyContainer != null)
                    {
                        // We have a container, now filter out unwanted nodes.
                        NodeFilter filter = new ClassNodeFilter(LabelNode.class);
                        Children children = historyContainer.children();
                        // The children are refreshed only if needed, so that cached children are
                        // not refetched on every call. The list is presized to the child count as
                        // an upper bound.
                        children.updateIfNeeded(false);
                        List<Node> labels = Algorithms.toCollection(children.select(filter), new ArrayList<Node>(children
                                .size()));
                        // The checked cast requires every selected label to be a DbNode. Anything
                        // else fails there, not later.
                        return new NodeListNodeCollection(ArrayUtilities.checkedListCast(labels, DbNode.class));
                    }
                    // A node that has no history container is treated as an impossible state and
                    // raises an AssertionError rather than returning an empty collection.
                    throw new AssertionError("Can't find history container.");
                }
                else
                {
                    // fullList is always true at this point, because the false case returned
                    // above.
                    return getNodeAccessor().requests(node).labels().fullList(fullList).execute().collection();
                }
            }
        };
    }
}
