/*
 * Chooses a folder to search and offers it to the component hierarchy as a node search event.
 * Listeners may consume that event. A null search root, from a failed login for instance, ends the
 * search without firing anything.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.util.List;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.AuthentificationVetoException;

/**
 * Helper class to handle a search action. The search root is determined in a
 * worker thread, logging in to its project first if it is not connected.
 */
public class SearchActionHelper
{

    private ProjectNode getMainProject()
    {
        // May return null; handleAction checks this together with the selection.
        return AvUtil.getDefaultProject();
    }

    public void handleAction(final Component parent, final List nodes)
    {
        final ProjectNode project = getMainProject();

        // Nothing happens when there is neither a default project nor a selection.
        if (project != null || !nodes.isEmpty())
        {
            AvidSwingWorker<FolderNode> job = new AvidSwingWorker<FolderNode>()
            {
                @Override
                public FolderNode construct() throws Exception
                {
                    // ProjectNode is assignable to FolderNode, so with no selection the whole
                    // default project becomes the search root.
                    FolderNode searchRoot = project;

                    if (!nodes.isEmpty())
                    {
                        Node node = (Node) nodes.get(0);
                        // Only the first selected node is considered; the rest of the selection is
                        // ignored.
                        searchRoot = determineSearchParent(searchRoot, node);
                    }
                    if (!JXDKUtilities.isConnected(searchRoot))
                    {
                        try
                        {
                            // This local shadows the outer project: the login targets the project
                            // that owns the chosen root, which can differ from the default
                            // project.
                            ProjectNode project = JXDKUtilities
                                    .getProjectNode(searchRoot);
                            project.login();
                        }
                        catch (AuthentificationVetoException e)
                        {
                            // login failed.
                            return null;
                        }
                    }
                    return searchRoot;
                }

                @Override
                public void finished()
                {
                    // get() yields the root from construct; null means the login was refused, so
                    // no event is fired.
                    FolderNode folder = get();
                    if (folder != null)
                    {
                        executeSearch(parent, folder);
                    }
                }
            };
            job.start();
        }
    }

    /**
     * Example: a selected folder is used as is, and a file inside folder F yields F. If the node's
     * parent is not a folder, the parent's project is used. The passed default survives only when
     * that project lookup returns null.
     */
    private FolderNode determineSearchParent(FolderNode defaultValue, Node node)
            throws CommandFailedException
    {
        if (node instanceof FolderNode)
        {
            defaultValue = (FolderNode) node;
        }
        else
        {
            node = node.getParent();

            if (node instanceof FolderNode)
            {
                defaultValue = (FolderNode) node;
            }
            else
            {
                ProjectNode p = JXDKUtilities.getProjectNode(node);
                if (p != null)
                {
                    defaultValue = p;
                }
            }
        }
        return defaultValue;
    }

    protected void executeSearch(Component parent, FolderNode folder)
    {
        // A listener that consumes the event replaces the default handling.
        boolean consumed = fireNodeSearchEvent(parent, folder);
        if (!consumed)
        {
            startDefault(folder);
        }
    }

    /**
     * @return <code>true</code> if one of the listeners have consumed the
     *         event.
     */
    private boolean fireNodeSearchEvent(Component parent, FolderNode searchRoot)
    {
        if (parent == null)
        {
            // A null parent is replaced by the selection manager's source component, so the event
            // still enters a component hierarchy.
            parent = SelectionManager.getInstance().getSourceComponent();
        }

        // create event and fire into hierarchy...
        return ViewEventModel.fireNodeSearchEvent(parent,
                false, searchRoot);
    }

    private void startDefault(FolderNode node)
    {
        throw new AssertionError("not implemented");
    }

}
