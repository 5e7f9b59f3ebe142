/*
 * Collects what to import in a settings dialog with three tabs: a basic tab rooted at the given
 * import folder node, and two advanced tabs that share one view model and one node table that
 * starts empty. A listener on that table and on global node events rechecks whether OK is enabled,
 * as a queued task. OK is enabled when the root's import status is anything but NONE or the shared
 * table has at least one row. OK moves every node from the shared table under the import root, and
 * Cancel resets the root's import status. Dispose saves both advanced tabs' settings under the
 * keys the constructor restored them from.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Frame;
import java.io.File;
import java.util.Collections;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalFolderNode;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Log;

public class ImportDialog extends SettingsDialog {

    private ImportBasicTab basicTab;

    private NodeChooserTab advancedTab;

    private NodeChooserTab userTab;

    private AttributeInfoModel sharedViewModel = NodeChooserTab.createDefaultTargetViewModel();

    private final GroupableTableModel sharedModel;

    private final UpdateHandler nodeListener = new UpdateHandler();

    protected ImportFolderNode importRootNode = null;

    /**
     * Every node event and every change to the shared table is handled the same way, by rechecking
     * the OK button state; the event contents are never inspected.
     */
    class UpdateHandler implements NodeListener, TableModelListener {

        public void nodesAdded(NodeEvent event) {
            updateEnabledState();
        }

        public void nodesRemoved(NodeEvent event) {
            updateEnabledState();
        }

        public void nodeFlushed(NodeEvent event) {
            updateEnabledState();
        }

        public void nodeUpdated(NodeEvent event) {
            updateEnabledState();
        }

        public void tableChanged(TableModelEvent e) {
            updateEnabledState();
        }

    }

    public ImportDialog(Frame parent, ImportFolderNode importRootNode) {
        super(parent);

        this.importRootNode = importRootNode;

        setTitle(GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.dialogs.ImportDialog.Title"));

        basicTab = new ImportBasicTab(importRootNode);
        // The shared model must exist before the advanced tabs are built, since both tabs are
        // handed this one instance.
        sharedModel = createSharedModel(sharedViewModel);

        advancedTab = new ImportAdvancedTab(sharedViewModel, 
                                            sharedModel,
                                            "ImportDialog.AdvancedTab");
        userTab = new ImportAdvancedTab(sharedViewModel, 
                                        sharedModel,
                                        "ImportDialog.UserTab");
        userTab.setTitle(GuiLocalization.getInstance().
                            getString("net.lorrerel.GUI.dialogs.ImportDialog.UserAdvanceTab.title"));
        

        sharedModel.getModel().addTableModelListener(nodeListener);
        NodeEventModel.getInstance().addWeakNodeListener(nodeListener);

        // The initial OK state is computed after both listener registrations, so changes from then
        // on are tracked as well.
        updateEnabledState();

        // Settings are restored under the same keys that dispose later stores them with.
        advancedTab.restoreSettings("net.lorrerel.GUI.dialogs.ImportDialog.advancedTab");
        userTab.restoreSettings("net.lorrerel.GUI.dialogs.ImportDialog.userTab");

        addSettingsTab(basicTab);
        addSettingsTab(advancedTab); 
        addSettingsTab(userTab);

        // Root the user tab at the user's home folder
        File file = new File(System.getProperty("user.home"));
        // The local folder node gets a null parent, and it becomes the root node of the user tab.
        Node rootNode = new LocalFolderNode(null, file);
        userTab.setRootNode(rootNode);
    }

    private static GroupableTableModel createSharedModel(AttributeInfoModel viewModel) {
        // The table starts with no nodes; its columns and sort comparators both come from the
        // shared view model.
        GroupableTableModel model = new GroupableTableModel(new NodeAttributeTableModel(new NodeListNodeProducer(Collections.EMPTY_LIST),
	        																	viewModel.getNodeAttributes()));
        model.setComparators(viewModel.getComparators());
        return model;
    }

    private void updateEnabledState() {
        SwingTask.invokeLater(new Runnable() {
            public void run() {
            	// For example, with a root status of NONE and zero table rows, OK is disabled; one
            	// row added to the shared table enables it.
            	boolean importStatus = importRootNode.getImportStatus() != ImportNode.ImportStatus.NONE;
                importStatus = importStatus || sharedModel.getModel().getRowCount() > 0;
                setOkButtonEnabled(importStatus);
            }
        });
    }

    protected void onOk() {

        /** 
         * Places the nodes chosen in the advanced tabs
         * under the import root node.
         */ 
        try {

        	// Tree building in the basic tab is stopped before the root's children are changed.
        	basicTab.stopTreeBuilding();

        	NodeAttributeTableModel tableModel = 
            	(NodeAttributeTableModel)sharedModel.getModel();
            int rowCount = tableModel.getRowCount();

            // Rows that are ImportNodes are reparented to the import root first; every row,
            // whatever its node type, is then appended to the root's children.
            for (int i = 0; i < rowCount; i++) {

                Node childNode = tableModel.getNodeForRow(i);

                if (childNode instanceof ImportNode) {
                    ((ImportNode)childNode).setParent(importRootNode);
                }
                
                importRootNode.children().add(childNode);
            }
        }
        catch (CommandFailedException ex) {
            // If any step throws, the remaining rows are skipped and the failure is logged, but
            // the dialog still closes below.
            Log.write(ex);
            Log.writeError("Can not merge Import trees");
        }

        setVisible(false);
        dispose();
    }


    /**
     * Resets the import status of the import root node.
     * Called on user's cancellation of import dialog.
     */
    protected void onCancel() {
        try {
            // Passing false clears the root's import selection before the base cancel handling
            // runs.
            importRootNode.setImportStatus(false);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }

        super.onCancel();
    }


    @Override
    public void dispose() {

        // Each tab is null-checked, and the advanced tabs write their settings before they are
        // disposed.
        if (basicTab != null) {
            basicTab.dispose();
        }
        
        if (advancedTab != null) {
            advancedTab.storeSettings("net.lorrerel.GUI.dialogs.ImportDialog.advancedTab");
            advancedTab.dispose();
        }

        if (userTab != null) {
            userTab.storeSettings("net.lorrerel.GUI.dialogs.ImportDialog.userTab");
            userTab.dispose();
        }

        if (nodeListener != null) {
            // Unregisters from the global node events so no further updates reach this dialog.
            NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
        }

        super.dispose();
    }
}
