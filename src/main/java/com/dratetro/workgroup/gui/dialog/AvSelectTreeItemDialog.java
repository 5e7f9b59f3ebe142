/*
 * Shows a modal dialog for picking nodes, either from a tree browser tab or from a shortcuts tab
 * of favourite nodes filtered relative to a base node. Selection changes in either tab go through
 * updateButtons. That method asks the browser panel whether the current choice is acceptable, so
 * both tabs follow the same rules. OK, a panel action or cancel records selectedOption and
 * selectedNodes and then closes and disposes the dialog. Callers read getSelectedOption and
 * getSelectedNodes once the modal wait ends.
 */
package com.dratetro.workgroup.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.dialogs.SelectTreeItemPanel;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.favorites.FavoriteNodeTable;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

public class AvSelectTreeItemDialog extends JDialog {
    public static final int APPROVE_OPTION = 1;

    public static final int CANCEL_OPTION = 0;

    /**
     * Keeps CANCEL_OPTION unless okPressed runs, so closing through the window frame reads as a
     * cancel.
     */
    private int selectedOption = CANCEL_OPTION;

    private List selectedNodes = null;

    private SelectTreeItemPanel panel;
    private FavoriteNodeTable favList;
    private OkCancelPanel okCancelPanel;
    private JTabbedPane tabPane;

    /**
     * Creates a new dialog for selecting tree items
     */
    public AvSelectTreeItemDialog(Frame parent, String title, Node baseNode, NodeFilter filter, NodeFilter leafNodeFilter, NodeFilter selectionFilter,
            boolean allowMultiSelection) {
        super(parent, true);

        // Runs before panel exists, so it only sets up the window listener and must not touch
        // panel or the tabs.
        initComponents();

        setTitle(title);

        this.panel = new SelectTreeItemPanel(baseNode, filter, leafNodeFilter, selectionFilter, allowMultiSelection);

        this.favList = new FavoriteNodeTable();
        // The shortcuts list is pick-only here: no popup, no header, and no selection tracking.
        favList.setPopupBuilder(null);
        favList.setTrackSelection(false);
        favList.setFilter(new FavListFilter(filter, baseNode));
        favList.setTableHeader(null);
        try {
            favList.setProjectNode(JXDKUtilities.getProjectNode(baseNode));
        } catch (CommandFailedException ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(this, ex);
        }

        this.okCancelPanel = new OkCancelPanel();
        // The initial OK state comes from the panel, since tab 0 is the one shown first.
        okCancelPanel.setOkButtonEnabled(panel.isSelectionAccepted());

        JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        container.add(okCancelPanel);

        tabPane = new JTabbedPane();
        tabPane.addTab(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialogs.AvSelectTreeItemDialog.tab.browser"), panel);
        tabPane.addTab(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialogs.AvSelectTreeItemDialog.tab.shortcuts"), new NXNScrollPane(
                favList));
        tabPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateButtons();
            }
        });

        getContentPane().add(tabPane, BorderLayout.CENTER);
        getContentPane().add(container, BorderLayout.SOUTH);

        // add accelerators
        getRootPane().registerKeyboardAction(new CloseWindowAction(), "Close", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The layout is packed before the listeners are registered and before the window is placed
        // relative to the parent, so the placement uses the final size.
        pack();

        // register listeners
        UpdateHandler updateHandler = new UpdateHandler();
        panel.addPropertyChangeListener("selectionAccepted", updateHandler);
        panel.addActionListener(updateHandler);
        okCancelPanel.addOkCancelPanelListener(updateHandler);
        favList.getNodeSelectionModel().addNodeSelectionListener(updateHandler);

        DialogUtilities.setLocationRelativeTo(this, parent);
    }

    public void setSelectedNodes(List nodes) {
        panel.setSelectedNodes(nodes);
    }

    private void updateButtons() {
        boolean enabled = false;
        // Index 0 is the browser tab. Any other index means shortcuts, whose favourites are first
        // mapped to their targets so panel.selectionAccepted judges real nodes.
        if (tabPane.getSelectedIndex() == 0) {
            enabled = panel.isSelectionAccepted();
        } else {
            List nodes = toTargetNodeList(favList.getSelectedNodes());
            enabled = panel.selectionAccepted(nodes);
        }
        okCancelPanel.setOkButtonEnabled(enabled);
    }

    private void okPressed() {
        selectedOption = APPROVE_OPTION;

        if (tabPane.getSelectedIndex() == 0) {
            // The result comes from whichever tab is showing when OK is pressed.
            selectedNodes = panel.getSelectedNodes();
        } else {
            selectedNodes = toTargetNodeList(favList.getSelectedNodes());
        }
        close();
    }

    private void cancelPressed() {
        selectedOption = CANCEL_OPTION;
        // After cancel, getSelectedNodes returns null rather than an empty list.
        selectedNodes = null;
        close();
    }

    /**
     * Keeps the order of the favourites, and returns an empty list for an empty input. Each
     * element must be a FavoriteNode or the cast fails.
     */
    private List toTargetNodeList(List favNodes) {
        List targetNodes = new ArrayList(favNodes.size());
        for (Iterator itr = favNodes.iterator(); itr.hasNext();) {
            FavoriteNode node = (FavoriteNode) itr.next();
            targetNodes.add(node.getTarget());
        }

        return targetNodes;
    }

    public List getSelectedNodes() {
        return selectedNodes;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    private void initComponents() {
        setTitle("");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        pack();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        close();
    }

    @Override
    public void dispose() {
        // The panel is released before the window itself. This relies on the constructor having
        // set panel.
        panel.dispose();
        super.dispose();
    }

    /**
     * close runs for every way out (OK, cancel and the window frame), so the dialog is always
     * disposed and cannot be shown again.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    public void setFavoriteViewVisible(boolean b) {
        if (b) {
            // Both branches check the tab count, so repeated calls with the same value change
            // nothing. Re-adding wraps the same favList in a new scroll pane.
            if (tabPane.getTabCount() == 1) {
                tabPane.addTab(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialogs.AvSelectTreeItemDialog.tab.shortcuts"),
                        new NXNScrollPane(favList));
            }
        } else {
            if (tabPane.getTabCount() > 1) {
                tabPane.removeTabAt(1);
            }
        }
    }

    /**
     * One handler serves all four listener types, so all OK-state and close decisions stay in this
     * class.
     */
    class UpdateHandler implements PropertyChangeListener, ActionListener, OkCancelPanelListener, NodeSelectionListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Selection-accepted change propagated from the selection panel
            okCancelPanel.setOkButtonEnabled(panel.isSelectionAccepted());
        }

        /** Invoked when the selection panel fires an action */
        public void actionPerformed(ActionEvent e) {
            // A panel action counts as OK only when the current selection is accepted. Otherwise
            // it is ignored.
            if (panel.isSelectionAccepted()) {
                okPressed();
            }
        }

        /** Called from the OkCancelPanel */
        public void okButtonPressed(OkCancelPanelEvent evt) {
            okPressed();
        }

        public void cancelButtonPressed(OkCancelPanelEvent evt) {
            cancelPressed();
        }

        public void nodeUpdated(NodeSelectionEvent e) {

        }

        /**
         * A selection change in the shortcuts table recomputes the OK state through the same path
         * as a tab switch.
         */
        public void valueChanged(NodeSelectionEvent e) {
            updateButtons();
        }
    }

    class FavListFilter implements NodeFilter {
        private NodeFilter filter;
        private Node baseNode;

        public FavListFilter(NodeFilter filter, Node baseNode) {
            // A null filter is replaced with Filters.ACCEPT_ALL, so accept can call filter without
            // a null check.
            if (filter == null) {
                filter = Filters.ACCEPT_ALL;
            }

            if (baseNode == null) {
                throw new NullPointerException("baseNode");
            }

            this.baseNode = baseNode;
            this.filter = filter;
        }

        public Collection getKeys() {
            return (filter != null ? filter.getKeys() : NodeFilter.NO_KEYS_NEEDED);
        }

        public boolean accept(Node node) throws CommandFailedException {
            // Favourites are judged by their target. A null target is rejected, and the wrapped
            // filter only runs when the target is the base node itself or
            // JXDKUtilities.isParentOf(target, baseNode) holds.
            node = ((FavoriteNode) node).getTarget();
            if (node != null && (baseNode == node || JXDKUtilities.isParentOf(node, baseNode))) {
                return filter.accept(node);
            }

            return false;
        }

    }
}
