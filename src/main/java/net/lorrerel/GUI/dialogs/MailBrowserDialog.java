/*
 * A single mail browser window: a combo box picks the project, the children of that project's
 * inbox fill a message table, and a tool bar holds the mail actions. createInstance replaces the
 * static instance, and dispose clears it, unregisters the table from the SelectionManager and
 * disposes the table model. Changing the project reloads the table through showInbox, and table
 * selection changes feed newSelection, which the New action reads.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.MailDeleteAction;
import net.lorrerel.GUI.actions.MailForwardAction;
import net.lorrerel.GUI.actions.MailNewAction;
import net.lorrerel.GUI.actions.MailReplyAction;
import net.lorrerel.GUI.actions.MailReplyAllAction;
import net.lorrerel.GUI.actions.MessengerModule;
import net.lorrerel.GUI.combobox.NodeComboBoxRenderer;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;

/**
 * The mail browser: the messages in the inbox of the chosen project, with the actions to write,
 * answer, forward and delete messages. There is one browser at a time.
 */
public class MailBrowserDialog extends JFrame {

    /**
     * Guarded by the class monitor; null before the first createInstance and after the current
     * browser is disposed.
     */
    private static MailBrowserDialog instance;

    private final JComboBox projectBox;

    private final NodeAttributeTableModel tableModel;

    private final NodeGroupableTable table;

    /** What New acts on: the selected messages, or the shown inbox when none is selected. */
    private final DefaultNodeSelectionModel newSelection;

    /**
     * Inbox of the selected project, or null when no project is selected; updateNewSelection falls
     * back to it.
     */
    private MessengerNode inbox;

    private MailBrowserDialog(ComboBoxModel projects) {
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MailBrowserDialog.Title"));
        AttributeInfoModel columns = new AttributeInfoModel(Arrays.<AttributeInfo<?>>asList(
                AttributeInfoFactory.createMessageState(), AttributeInfoFactory.createMessageSender(),
                AttributeInfoFactory.createMessageSubject(), AttributeInfoFactory.createMessageReceivedTime(),
                AttributeInfoFactory.createMessageAttachmentCount()));
        // Starts empty; showInbox at the end of the constructor supplies the real producer.
        tableModel = new NodeAttributeTableModel(new EmptyNodeProducer(), columns.getNodeAttributes());
        GroupableTableModel groupableModel = new GroupableTableModel(tableModel);
        groupableModel.setComparators(columns.getComparators());
        table = new NodeGroupableTable(groupableModel);
        table.setColumnModel(columns.createColumnModel(ViewType.TABLE_VIEW));
        // Set after the column model so a structure change of the table model does not make the
        // JTable rebuild its columns and drop the attribute columns set above.
        table.setAutoCreateColumnsFromModel(false);
        SelectionManager.getInstance().register(table, table.getNodeSelectionModel());
        newSelection = new DefaultNodeSelectionModel(table);
        table.getNodeSelectionModel().addNodeSelectionListener(new NodeSelectionListener() {
            public void valueChanged(NodeSelectionEvent e) {
                updateNewSelection();
            }

            public void nodeUpdated(NodeSelectionEvent e) {
            }
        });
        projectBox = new JComboBox(projects);
        projectBox.setRenderer(new NodeComboBoxRenderer());
        projectBox.addActionListener(e -> showInbox((ProjectNode) projectBox.getSelectedItem()));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(projectBox);
        toolBar.add(new JButton(new MailNewAction(newSelection)));
        toolBar.add(new JButton(new MailReplyAction()));
        toolBar.add(new JButton(new MailReplyAllAction()));
        toolBar.add(new JButton(new MailForwardAction()));
        toolBar.add(new JButton(new MailDeleteAction()));
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(new NXNScrollPane(table), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(700, 450);
        // The combo box listener fires only on later selection changes, so the inbox of the
        // initially selected project is loaded here.
        showInbox((ProjectNode) projectBox.getSelectedItem());
    }

    public static synchronized MailBrowserDialog getInstance() {
        return instance;
    }

    /**
     * Replaces the browser by a new one listing the given projects.
     */
    public static synchronized MailBrowserDialog createInstance(ComboBoxModel projects) {
        // Disposing the old browser clears instance through dispose before the new one is stored.
        if (instance != null)
            instance.dispose();
        instance = new MailBrowserDialog(projects);
        return instance;
    }

    /**
     * Shows the browser; with a message or a project given, on its inbox (and selecting the
     * message).
     */
    public void show(Node selectedNode) {
        try {
            ProjectNode project = selectedNode == null ? null : JXDKUtilities.getProjectNode(selectedNode);
            // Setting the item fires the combo box listener, which reloads the table with that
            // project's inbox before the message is selected below; a lookup failure is reported
            // and the browser still opens on its current project.
            if (project != null && project != projectBox.getSelectedItem())
                projectBox.setSelectedItem(project);
        }
        catch (CommandFailedException ex) {
            ShowMessageDialogInvoker.handleException(this, ex);
        }
        setVisible(true);
        toFront();
        // A project alone only switches the inbox; only a message is also selected in the table.
        if (selectedNode instanceof MessageNode)
            table.setSelectedNodes(Collections.singletonList(selectedNode));
    }

    public void closeDialog() {
        synchronized (MailBrowserDialog.class) {
            // Cleared here as well as in dispose; the identity check keeps a newer browser from
            // createInstance from being cleared.
            if (instance == this)
                instance = null;
        }
        dispose();
    }

    public void dispose() {
        synchronized (MailBrowserDialog.class) {
            if (instance == this)
                instance = null;
        }
        SelectionManager.getInstance().unregister(table);
        tableModel.dispose();
        super.dispose();
    }

    private void showInbox(ProjectNode project) {
        inbox = project == null ? null : MessengerModule.getInstance().getInbox(project);
        // EmptyNodeProducer shows no rows when there is no project or the inbox lookup gave null.
        tableModel.setNodeProducer(inbox == null ? new EmptyNodeProducer() : new ChildrenNodeProducer(inbox));
        updateNewSelection();
    }

    private void updateNewSelection() {
        List<Node> selected = new ArrayList<Node>(table.getNodeSelectionModel().getSelectedNodes());
        // With no row selected New acts on the shown inbox: an empty selection with inbox X gives
        // [X], selecting messages A and B gives [A, B], and with no inbox and no selection the
        // list is empty.
        newSelection.setSelectedNodes(selected.isEmpty() && inbox != null ? Collections.singletonList(inbox) : selected);
    }
}
