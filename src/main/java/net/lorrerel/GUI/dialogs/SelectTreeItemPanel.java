package net.lorrerel.GUI.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Panel for allowing the user to select from a tree of {@link net.lorrerel.JXDK.Node Nodes}.
 */
public class SelectTreeItemPanel extends JPanel {
    private NodeFilter selectionFilter = null;
    private boolean selectionAccepted = false;
    private NodeTree nodeTree;
    private JScrollPane treeScrollPane;

    /**
     * Creates a new instance of SelectTreeItemPanel.
     *
     * @param baseNode the root node of the tree
     * @param filter filter for the nodes shown in the tree
     * @param leafFilter filter deciding which nodes are shown as leaves
     * @param selectionFilter filter for the nodes the user may select, or null
     * @param allowMultiSelect true if more than one node may be selected
     */
    public SelectTreeItemPanel(final Node baseNode, final NodeFilter filter,
            final NodeFilter leafFilter, final NodeFilter selectionFilter,
            boolean allowMultiSelect) {
        if (baseNode == null) {
            throw new NullPointerException("baseNode");
        }

        // The tree is created in initComponents, so initTree must run after it.
        initComponents(baseNode);
        initTree(baseNode, filter, leafFilter, allowMultiSelect);

        // Until this assignment no filter applies, so a selection event fired during setup accepts
        // any non-empty selection.
        this.selectionFilter = selectionFilter;
    }

    /**
     * Returns the {@code NodeTree} being used in this panel.
     *
     * @return the tree used to select a {@code Node}
     */
    public NodeTree getNodeTree() {
        return nodeTree;
    }

    public List<Node> getSelectedNodes() {
        return nodeTree.getSelectedNodes();
    }

    public Node getSelectedNode() {
        List<Node> nodes = getSelectedNodes();

        // In multi-select mode only the first of the selected nodes is returned.
        if (nodes == null || nodes.isEmpty()) {
            return null;
        }

        return nodes.get(0);
    }

    public void setSelectedNodes(final List nodes) {
        nodeTree.setSelectedNodes(nodes);
    }

    private void initTree(final Node baseNode, final NodeFilter filter, final NodeFilter leafFilter,
            final boolean allowMultiSelect) {
        final NodeTree tree = nodeTree;

        // The tree is set up with filters before the root node, so the root is loaded using those
        // filters.
        tree.setExpandWhenHidden(true);
        tree.setFilter(filter);
        tree.setLeafFilter(leafFilter);
        tree.setRootNode(baseNode);

        // Enter fires the panel action only for an accepted selection, just as a double click on a
        // leaf does.
        tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "fireAction");
        tree.getActionMap().put("fireAction",
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (isSelectionAccepted()) {
                        fireActionEvent();
                    }
                }
            }
        );

        if (!allowMultiSelect) {
            nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        } else {
            nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        // The tree's node selection is registered with the shared SelectionManager.
        SelectionManager.getInstance().register(tree, tree.getNodeSelectionModel());
    }

    /** This method is called from within the constructor to initialize the form.*/
    private void initComponents(final Node baseNode) {
        treeScrollPane = new NXNScrollPane();
        nodeTree = new NodeTree(baseNode);

        setLayout(new GridBagLayout());

        treeScrollPane.setPreferredSize(new Dimension(280, 300));
        nodeTree.addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent evt) {
                    nodeTreeMouseClicked(evt);
                }
            });

        nodeTree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(
                    final TreeSelectionEvent evt) {
                    nodeTreeValueChanged(evt);
                }
            });

        treeScrollPane.setViewportView(nodeTree);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(treeScrollPane, gridBagConstraints);
    }

    /**
     * Adds the specified action listener for this panel. This action is fired when an accepted
     * leaf is double clicked or enter is pressed in the tree.
     *
     * @param actionListener the action listener to add
     */
    public void addActionListener(final ActionListener actionListener) {
        listenerList.add(ActionListener.class, actionListener);
    }

    /**
     * Removes the specified action listener from this panel.
     *
     * @param actionListener the action listener to remove
     */
    public void removeActionListener(final ActionListener actionListener) {
        listenerList.remove(ActionListener.class, actionListener);
    }

    private void fireActionEvent() {
        final List listeners = Arrays.asList(listenerList.getListeners(
                    ActionListener.class));
        final Iterator itr = listeners.iterator();
        // The event is built lazily, so no event object exists when there are no listeners; every
        // listener receives the same instance.
        ActionEvent event = null;

        while (itr.hasNext()) {
            if (event == null) {
                event = new ActionEvent(this, 0, "acceptedSelectionAction");
            }

            ((ActionListener)itr.next()).actionPerformed(event);
        }
    }

    void setSelectionAccepted(boolean selectionAccepted) {
        // A property change fires only on a real transition, so listeners such as the dialog's OK
        // button see every state change exactly once.
        if (this.selectionAccepted != selectionAccepted) {
            this.selectionAccepted = selectionAccepted;

            firePropertyChange("selectionAccepted", !selectionAccepted, selectionAccepted);
        }
    }

    /**
     * Returns true if the current selection is accepted.
     *
     * @return true if the {@code Nodes} (if any) selected in this panel are accepted selections
     */
    public boolean isSelectionAccepted() {
        return selectionAccepted;
    }

    private void nodeTreeMouseClicked(final MouseEvent evt) {
        if ((evt.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(evt)) {
            final TreePath path = nodeTree.getPathForLocation(evt.getX(), evt.getY());

            if ((path != null) && isSelectionAccepted()
                    && nodeTree.getModel().isLeaf(path.getLastPathComponent())) {
                fireActionEvent();
            }
        }
    }

    private void nodeTreeValueChanged(
        final TreeSelectionEvent evt) {
        final List nodes = nodeTree.getSelectedNodes();

        setSelectionAccepted(selectionAccepted(nodes));
    }

    public boolean selectionAccepted(final List nodes) {
        try {
            // An empty selection is never accepted; without a filter every non-empty selection is
            // accepted.
            boolean enable = !nodes.isEmpty();

            if (selectionFilter != null) {
                // The loop stops at the first rejected node, so one rejected node rejects the
                // whole selection.
                for (Iterator i = nodes.iterator(); i.hasNext() && enable;) {
                    Node node = (Node)i.next();

                    if (!selectionFilter.accept(node)) {
                        enable = false;
                    }
                }
            }

            return enable;
        } catch (CommandFailedException ex) {
            // report the failure and treat the selection as not accepted
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(this, ex);
            // A filter failure is logged, reported to the user, and counted as not accepted, which
            // keeps OK disabled.
            return false;
        }
    }

    public void removeNotify() {
        // The tree is disposed whenever the panel leaves its parent, so a panel that is removed
        // and then added back would hold a tree that has already been disposed.
        dispose();
        super.removeNotify();
    }

    public void dispose() {
        nodeTree.dispose();
    }
}
