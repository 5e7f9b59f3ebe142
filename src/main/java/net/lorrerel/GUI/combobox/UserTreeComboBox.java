/*
 * Combo box whose popup is a tree of one project's users, rebuilt each time the project changes.
 * setProjectNode swaps in a fresh NodeTree, then a background worker fetches the project's users
 * folder; its finished step configures the tree and queues a further task that installs a filtered
 * NodeTreeModel and optionally selects a user. The projectNode field is compared against the
 * project each stage captured, so work started for a superseded project is dropped. The inner
 * ProjectSelectionListener turns node-selection events into a connected project or null and makes
 * sure the change runs on the event dispatch thread.
 */
package net.lorrerel.GUI.combobox;

import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.tree.FilterSelectionModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeExpansionSelectionHelper;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;

public class UserTreeComboBox extends JTreeComboBox
{
    /**
     * Read by getProjectNode in the worker callbacks and the queued task to spot that a newer
     * project has replaced the one they were started for.
     */
    private volatile ProjectNode projectNode;

    private NodeTreeModel nodeTreeModel;
    private NodeTree tree;
    /**
     * Built around a ClassNodeFilter for UserNode and installed on each new tree by finished
     * through setTreeSelectionModel; callers can replace it before that happens.
     */
    private TreeSelectionModel treeSelectionModel = new FilterSelectionModel(
            new ClassNodeFilter(UserNode.class));

    public UserTreeComboBox()
    {
        setRequestFocusEnabled(false);
        setFocusable(false);
        // The prototype text fixes the width, and minimum and maximum are pinned to that preferred
        // size so the box does not resize with its content; it starts disabled until a project is
        // set.
        setPrototypeDisplayValue(GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.UserComboBox.MaxSizeText"));
        setMaximumSize(getPreferredSize());
        setMinimumSize(getPreferredSize());
        setEnabled(false);

        addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // Only TreePath items are scrolled into view in the tree before the popup opens;
                // any other selected item is ignored.
                if (getSelectedItem() instanceof TreePath)
                {
                    TreePath selection = (TreePath)getSelectedItem();
                    tree.scrollPathToVisible(selection);
                }
            }
        });
    }

    @Override
    public void removeNotify()
    {
        // Each NodeTree created by setProjectNode is disposed when the box is detached, before the
        // superclass tears down the rest.
        disposeTree();
        super.removeNotify();
    }

    public void setProjectNode(ProjectNode projectNode)
    {
        setProjectNode(projectNode, null);
    }

    /**
     * Must run on the GUI thread. Passing the current project again returns at once, so
     * userToSelect is ignored in that case.
     */
    public void setProjectNode(ProjectNode projectNode, UserBaseNode userToSelect)
    {
        DebugUtilities.assertIsGuiThread();

        if (projectNode == getProjectNode())
        {
            return;
        }

        // The old model is dropped immediately; a new one appears only when the queued task below
        // runs for this same project.
        nodeTreeModel = null;

        this.projectNode = projectNode;

        setEnabled(projectNode != null);

        disposeTree();

        // Without a project the popup becomes a plain empty JTree, which disposeTree later skips
        // because it is not a NodeTree.
        if (projectNode == null)
        {
            JTree tree = new JTree();
            super.setPopupComponent(tree);
        }
        else
        {
            // Enabled a moment ago because a project exists, but kept disabled while the users
            // folder loads; finished enables it again.
            setEnabled(false);

            tree = new NodeTree();
            setPopupComponent(tree);

            // construct fetches the users special folder off the GUI thread, and finished picks up
            // that result through get().
            new AvidSwingWorker()
            {
                @Override
                public Object construct() throws Exception
                {
                    return projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
                }

                @Override
                public void finished()
                {
                    // If setProjectNode was called again meanwhile, this result belongs to the
                    // earlier project and is discarded.
                    if (projectNode != getProjectNode())
                    {
                        return;
                    }
                    // The users folder is expected to be a UserGroupNode; it becomes the root of
                    // the tree model.
                    final UserGroupNode root = (UserGroupNode)get();

                    tree.setExpandWhenHidden(true);
                    tree.setCellRenderer( new NodeTreeCellRenderer());
                    tree.setEditable(false);
                    tree.setAutoDispose(false);

                    final NodeFilter leafFilter = new ClassNodeFilter(UserNode.class);
                    tree.setLeafFilter(leafFilter);
                    tree.setPopupBuilder(null);

                    setRenderer( new TreeComboBoxListCellRenderer(tree));
                    setKeySelectionManager( new UserComboBox.UserNodeKeySelectionManager());
                    // Applies the stored selection model, which by default is the
                    // UserNode-filtered one, and forces single selection on the tree.
                    setTreeSelectionModel(UserTreeComboBox.this.treeSelectionModel);
                    setEnabled(true);
                    revalidate();
                    repaint();

                    // The model is installed in a separate queued task, so the project is checked
                    // once more because it may have changed before the task runs.
                    SwingTask.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (projectNode != getProjectNode())
                            {
                                return;
                            }
                            nodeTreeModel = new NodeTreeModel(root);
                            nodeTreeModel.setFilter(ViewFilterFactory.createUserAndUserGroupNodeFilter());
                            tree.setNodeModel(nodeTreeModel);
                            // Selection is done only after the model exists, because
                            // setSelectedUserItem builds its helper from nodeTreeModel.
                            if (userToSelect != null)
                            {
                                setSelectedUserItem(userToSelect);
                            }
                        }
                    });

                }
            }.start();
        }

    }

    private void disposeTree()
    {
        JTree oldTree = (JTree)super.getPopupComponent();
        // Only NodeTree popups own resources to dispose; the plain JTree used when there is no
        // project is skipped.
        if (oldTree != null && oldTree instanceof NodeTree)
        {
            ((NodeTree)oldTree).dispose();
        }
    }

    /**
     * The model is stored even when no tree exists yet, so finished can apply it later. A null
     * model leaves the tree's current one in place, but single selection is forced in both cases.
     */
    public void setTreeSelectionModel(TreeSelectionModel treeSelectionModel)
    {
        this.treeSelectionModel = treeSelectionModel;

        JTree tree = (JTree)super.getPopupComponent();
        if (tree != null)
        {
            if (treeSelectionModel != null)
            {
                tree.setSelectionModel(treeSelectionModel);
            }
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }
    }

    public TreeSelectionModel getTreeSelectionModel()
    {
        return treeSelectionModel;
    }

    public void setSelectedUserItem(UserBaseNode userBaseNode)
    {
        // Casts the popup to NodeTree, so this may only be called while a project is set; with the
        // plain JTree popup the cast fails.
        NodeTree tree = (NodeTree)super.getPopupComponent();
        if (tree != null)
        {
            TreeExpansionSelectionHelper selectionHelper = new TreeExpansionSelectionHelper(tree,
                    nodeTreeModel);
            // An empty first list and a singleton second list ask the helper to show exactly this
            // one node as selected.
            selectionHelper.setSelectedNodes(Collections.<Node>emptyList(),
                    Collections.<Node>singletonList(userBaseNode));
        }
    }

    public UserBaseNode getSelectedUserItem()
    {
        // Combo items are TreePaths; the node wrapped by the last path element is returned, and
        // null when nothing is selected or that element is not a TreeNodeWrapper.
        TreePath path = (TreePath)getSelectedItem();
        if (path != null && path.getLastPathComponent() instanceof TreeNodeWrapper)
        {
            TreeNodeWrapper wrapper = (TreeNodeWrapper)path.getLastPathComponent();
            return (UserBaseNode)wrapper.getNode();
        }

        return null;
    }

    private ProjectNode getProjectNode()
    {
        return projectNode;
    }

    /**
     * Drives the box from another view's selection: a single selected node leads to a connected
     * project, anything else clears the box.
     */
    public class ProjectSelectionListener implements NodeSelectionListener
    {
        /**
         * Only reacts when the one updated node is itself a ProjectNode, so a project that is no
         * longer connected clears the box; updates to other single nodes change nothing.
         */
        public void nodeUpdated(NodeSelectionEvent e)
        {
            List nodes = e.getSelection();
            if (nodes == null || nodes.size() != 1)
            {
                setProjectNode(null);
            }
            else if (nodes.get(0) instanceof ProjectNode)
            {
                ProjectNode newProjectNode = (ProjectNode)nodes.get(0);
                if (newProjectNode.isConnected())
                {
                    setProjectNode(newProjectNode);
                }
                else
                {
                    setProjectNode(null);
                }

            }
        }

        /**
         * Any single node is resolved to its owning project. If that lookup throws
         * CommandFailedException, the error is only logged and the current project stays.
         */
        public void valueChanged(NodeSelectionEvent e)
        {
            List nodes = e.getSelection();
            if (nodes == null || nodes.size() != 1)
            {
                setProjectNode(null);
            }
            else
            {
                try
                {
                    // set project even on null if node doesn't belong to any project.
                    ProjectNode newProjectNode = JXDKUtilities.getProjectNode(
                            (Node)nodes.get(0));

                    if (newProjectNode != null && newProjectNode.isConnected())
                    {
                        setProjectNode(newProjectNode);
                    }
                    else
                    {
                        setProjectNode(null);
                    }

                }
                catch (CommandFailedException e1)
                {
                    Log.write(e1);
                }
            }
        }

        /**
         * Calls straight through when already on the event dispatch thread, which the outer
         * setProjectNode asserts; from any other thread the call is queued there.
         */
        private void setProjectNode(final ProjectNode projectNode)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                UserTreeComboBox.this.setProjectNode(projectNode);
            }
            else
            {
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        UserTreeComboBox.this.setProjectNode(projectNode);
                    }
                });
            }
        }
    }

}
