/*
 * Shows a node tree inside a scroll pane and answers show-node events by selecting the requested
 * node in that tree. The view registers itself as its own show-node listener, so a dispatched
 * event reaches showNode. showNode first activates the enclosing window when it is inactive. It
 * then selects the node either directly or, when both tree filters are set, through ShowNodeJob,
 * which may swap the node for its parent. The root falls back to the workspace singleton while
 * none is set.
 */
package net.lorrerel.GUI.vcf.view;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JScrollPane;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.tree.DefaultNodeTree;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Default main NodeTree view
 */
public class DefaultNodeTreeView extends NodeView implements ShowNodeListener {
    /**
     * Key passed to enableTreeStateRecovery to identify this tree's recovered state.
     */
    public static final String TREE_NAME = "default_main_tree";
    /**
     * Stays null when no root was given; getRootNode then substitutes the workspace node.
     */
    private Node rootNode;
    private DefaultNodeTree tree;

    public DefaultNodeTreeView() {
        this(null);
    }

    public DefaultNodeTreeView(Node rootNode) {
        super();
        setRootNode(rootNode);
        addViewStateListener(new DefaultViewDestroyListener());
        addShowNodeListener(this);

        // The tree is built after setRootNode, which skipped the tree because it was still null;
        // getRootNode() turns a null root into the workspace node here.
        tree = new DefaultNodeTree(getRootNode());
        tree.enableTreeStateRecovery(TREE_NAME);
        tree.setRootNodeCollapsible(false);
        tree.setAutoDispose(false);

        JScrollPane scrollPane = new NXNScrollPane(tree);
        getContentPane().add(scrollPane);
        setDefaultFocusComponent(tree);
    }

    public NodeTree getNodeTree() {
        getContentPane();
        return tree;
    }

    public void setRootNode(Node rootNode) {
        // The null check covers the call made from the constructor before the tree exists. Later
        // calls pass the argument as given, so a null reaches the tree as null while getRootNode
        // reports the workspace node.
        if (tree != null) {
            tree.setRootNode(rootNode);
        }
        this.rootNode = rootNode;
    }

    public Node getRootNode() {
        if (rootNode == null) {
            return WorkspaceNode.getInstance();
        }
        return rootNode;
    }

    public void showNode(ShowNodeEvent event) {
        Node node = event.getNode();
        Window w = VCFUtilities.getWindowAncestor(this);
        // Only an inactive window is activated, and only in that case does a folder node also move
        // keyboard focus into the tree.
        if (w != null && !w.isActive()) {
            WindowManager.getInstance().activateWindow(w);
            if (node instanceof FolderNode) {
                tree.requestFocus();
            }
        }

        NodeFilter leafFilter = tree.getLeafFilter();
        NodeFilter filter = tree.getFilter();
        // Without both filters there is nothing to test, so the node is selected at once.
        // Otherwise ShowNodeJob's construct picks the node and its finished applies the selection.
        if (leafFilter == null || filter == null) {
            tree.setSelectedNodes(Collections.singletonList(node));
        }
        else {
            new ShowNodeJob(node, leafFilter, filter).start();
        }
    }

    class ShowNodeJob extends AvidSwingWorker<Node> {
        private Node node;
        private NodeFilter leafFilter;
        private NodeFilter filter;

        public ShowNodeJob(Node node, NodeFilter leafFilter, NodeFilter filter) {
            this.node = node;
            this.leafFilter = leafFilter;
            this.filter = filter;
        }

        /**
         * A node that passes the leaf filter but fails the main filter is replaced by its parent:
         * with leafFilter accepting N and filter rejecting N, N.getParent() is selected. Any other
         * node is returned unchanged.
         */
        public Node construct() throws Exception {
            if (leafFilter.accept(node) && !filter.accept(node)) {
                return node.getParent();
            }
            return node;
        }

        @Override
        public void finished() {
            // get() returns the value construct produced, always wrapped as a one-element
            // selection.
            tree.setSelectedNodes(Collections.singletonList(get()));
        }
    }
}
