/*
 * Lets the user pick a search root from a modal tree of the workspace and hands the chosen folder
 * to a callback. Each call to actionPerformed builds a fresh tree, OK/Cancel panel and dialog,
 * preselects the callback's current root, and blocks in setVisible until the dialog is closed.
 * valueChanged enables OK only for a single selected folder, and for a project only once it is
 * connected; an unconnected project gets a weakly held listener that re-runs the check when its
 * "connected" property turns true. okButtonPressed passes the first selected node to the callback,
 * and both buttons hide and dispose the dialog.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.search.inner.SearchRootSelectable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A dialog offering a node tree selection for the search root for the search.
 * Additionally the action passes the selected search root to the registered callback.
 */
public class SearchRootBrowserAction implements ActionListener,
	OkCancelPanelListener, TreeSelectionListener {
    /* Component names of the dialog and its parts. */
    static final String DIALOG_NAME = "search.root.browse.dialog";
    static final String BROWSE_SEARCH_ROOT_TREE = "search.root.browse.tree";
    static final String BROWSE_SEARCH_ROOT_OKCANCEL_PANEL = "search.root.browse.dialog.OkCancelPanel";

    private OkCancelPanel okCancel;
    private JDialog dialog;
    private NodeTree tree;
    private final JComponent parent;
    private final SearchRootSelectable callback;
    private final SearchRootSelectionContext searchRootSelectionContext;
    /**
     * One listener instance serves every project, which lets valueChanged remove and re-add it
     * without piling up duplicate registrations.
     */
    private final PropertyChangeListener projectConnectionListener;

    /**
     * Create an action for browsing a search root.
     *
     * @param parent the dialog parent component
     * @param callback the container with the search root to browse
     * @param searchRootSelectionContext optional context providing the tree filter
     */
    public SearchRootBrowserAction(JComponent parent, SearchRootSelectable callback, SearchRootSelectionContext searchRootSelectionContext) {
        // parent and callback are required, while searchRootSelectionContext may be null and then
        // simply yields no custom filter.
        if (null == parent) {
            throw new NullPointerException("parent");
        }
	if (null == callback) {
            throw new NullPointerException("callback");
        }
	this.parent = parent;
        this.projectConnectionListener = new ProjectConnectListener(this);
	this.callback = callback;
	this.searchRootSelectionContext = searchRootSelectionContext;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	final Node root = WorkspaceNode.getInstance();
	final Window window = VCFUtilities.getWindowAncestor(parent);
        // The context's filter wins; a null context or a null filter from it both fall back to the
        // default tree filter.
        NodeFilter filter = null;
        if (null!=searchRootSelectionContext) {
            filter = searchRootSelectionContext.getSearchRootSelectionFilter();
        }
        if (null==filter) {
            filter = DefaultViewNodeFilter.getDefaultTreeInstance();
        }
	// prepare the tree and the buttons
	tree = new NodeTree(root);
        tree.setName(BROWSE_SEARCH_ROOT_TREE);
	// Single selection keeps valueChanged and okButtonPressed working on at most one node.
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.getSelectionModel().addTreeSelectionListener(this);
	tree.setFilter(filter);
	tree.setEditable(false);
	tree.setPopupBuilder(null);
	tree.setDoubleClickExecutionEnabled(false);
	this.okCancel = new OkCancelPanel(BROWSE_SEARCH_ROOT_OKCANCEL_PANEL);
	this.okCancel.addOkCancelPanelListener(this);
	// OK stays disabled until valueChanged sees an acceptable selection.
	this.okCancel.setOkButtonEnabled(false);
	// finished preparation of content
	final JPanel container = new JPanel();
	container.setLayout(new GridBagLayout());
	GridBagConstraints constrains = new GridBagConstraints();
	constrains.anchor = GridBagConstraints.EAST;
	constrains.insets = new Insets(4,4,4,4);
	constrains.weightx = 1.0;
	container.add(this.okCancel, constrains);
	// create dialog for choosing the searchroot
	if (window instanceof Frame) {
	    this.dialog = new JDialog((Frame)window, true);
	} else {
	    this.dialog = new JDialog((Dialog)window, true);
	}
        this.dialog.setName(DIALOG_NAME);
        this.dialog.setTitle(localize("com.dratetro.workgroup.gui.search.SearchPanel.ChooseSearchRootDialog.Title"));
        this.dialog.getContentPane().add(new NXNScrollPane(tree), BorderLayout.CENTER);
        this.dialog.getContentPane().add(container, BorderLayout.SOUTH);
        // show up previous selected search root
        final FolderNode currentRoot = callback.getSearchRoot();
        if (currentRoot != null) {
            // The previous root is selected in a queued task instead of directly, so it happens
            // after setVisible below has started the modal dialog.
            SwingTask.invokeLater(new Runnable() {
                @Override
                public void run() {
                    tree.setSelectedNodes(Collections.singletonList(currentRoot));
                }
            });
        }
        // show the dialog, wait for user input
        DialogUtilities.centerOnScreen(this.dialog, new Dimension(400, 400));
        // Because the dialog is modal, this call returns only after a button handler has hidden
        // it.
        this.dialog.setVisible(true);
    }

    @Override
    public void cancelButtonPressed(OkCancelPanelEvent evt) {
        this.dialog.setVisible(false);
        // Disposing is safe because the next actionPerformed builds a new dialog, tree and panel.
        this.dialog.dispose();
    }

    @Override
    public void okButtonPressed(OkCancelPanelEvent evt) {
        // save the search root
        final List nodes = this.tree.getSelectedNodes();
        // A null or empty selection leaves the callback's root unchanged; with single selection
        // mode at most one node is ever present.
        if (nodes != null && nodes.size() > 0) {
            this.callback.setSearchRoot((FolderNode)nodes.get(0));
        }
	// close the dialog
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        boolean enable;
        // check if exactly one FolderNode gets selected
        List nodes = this.tree.getSelectedNodes();
        // For example, two selected nodes, or one node that is not a FolderNode, leave OK
        // disabled.
        enable = (nodes.size() == 1) && (nodes.get(0) instanceof FolderNode);
        if (enable) {
            Node node = (Node) nodes.get(0);
            if (node instanceof ProjectNode) {
                ProjectNode project = (ProjectNode)node;
                // A connected project is accepted at once; an unconnected one waits for the
                // connect notification below.
                enable = project.isConnected();
                if (!enable) {
                	// register a listener so that as soon as the ProjectNode
		    	// gets connected we enable the OK button
                    project.removePropertyChangeListener(projectConnectionListener);
                    // Removing first means selecting the same unconnected project twice still
                    // leaves only one registration.
                    project.addPropertyChangeListener(projectConnectionListener);
                }
            } else {
		enable = true;
	    }
        }
        this.okCancel.setOkButtonEnabled(enable);
    }

    /**
     * Holds the action only weakly, so a registered project does not keep a closed browser alive;
     * once the target is gone the listener detaches itself.
     */
    private static class ProjectConnectListener extends WeakTargetListener<SearchRootBrowserAction> implements PropertyChangeListener {
        public ProjectConnectListener(SearchRootBrowserAction target) {
            super(target);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            SearchRootBrowserAction target = getTarget();
            if (target != null) {
                // Only a "connected" change to Boolean.TRUE matters; other property events are
                // ignored and keep the listener registered.
                if ("connected".equals(evt.getPropertyName()) && evt.getNewValue() == Boolean.TRUE) {
                    // okCancel is null until actionPerformed has run, so there is no button to
                    // update before that.
                    if (target.okCancel != null) {
                        // valueChanged ignores its event and re-reads the tree's current
                        // selection, so the OK state reflects whatever is selected now, not
                        // necessarily this project.
                        target.valueChanged(null);
                    }
                    // One-shot: after the first connect notification the listener removes itself
                    // from the project.
                    removeFromSource(evt, PropertyChangeListener.class);
                }
            } else {
                // The action has been collected, so the listener unregisters itself instead of
                // lingering on the project.
                removeFromSource(evt, PropertyChangeListener.class);
            }
        }
    }

    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }
}
