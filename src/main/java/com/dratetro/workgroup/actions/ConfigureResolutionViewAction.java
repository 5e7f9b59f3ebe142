/*
 * Lets the user pick which resolution properties show as columns, saves that choice on a project,
 * and updates the switch pane's columns to match. Each run creates a new executor. Its showDialog
 * picks the project, makes it the only working node and shows the dialog. Its performAction then
 * reads the model from that same dialog, stores it on the project and updates the columns on the
 * Swing thread. So showDialog must have run and set the dialog before performAction uses it. The
 * project field lives on the action, so a project filled in during one run is reused by later
 * runs.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.resolutions.ConfigureResolutionViewDialog;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * This action lets the user configure which resolution properties appear in the resolution view
 * */
public class ConfigureResolutionViewAction extends AbstractNodeAction {

    /** switch pane for resolution view */
    private final NodeSwitchPane switchPane;
    
    /** selected project we add column into */
    private ProjectNode project;

    /**
     * The action is enabled from the start and depends on no selection.
     */
    public ConfigureResolutionViewAction(NodeSwitchPane switchPane) {
        this.switchPane = switchPane;
        setShowsDialog(true);
        setEnabled(true);
    }
    
    /**
     * A project set here is used by the next run; if none is set, showDialog fills this field with
     * the default project.
     */
    public void setProject(ProjectNode project) {
        this.project = project;
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        return new ConfigureResolutionViewExecutor(e);
    }

    private class ConfigureResolutionViewExecutor extends AsynchronousExecutor {

        private ConfigureResolutionViewDialog dialog;

        public ConfigureResolutionViewExecutor(ActionEvent event) {
            super(event);
        }

        @Override
        protected boolean showDialog(Component parent, Object o) throws Exception {
            // The default project is written back into the outer field, so it stays in use until
            // setProject replaces it.
            if(project == null) {
                project = AvUtil.getDefaultProject();
            }
            // The working node list holds only the project, so the action runs on that one node.
            setWorkingNodes(Collections.singletonList((Node) project));
            assert project != null;
            dialog = new ConfigureResolutionViewDialog(DialogUtilities.getFrame(parent),
                ConfigureResolutionViewAction.this.getName());
            dialog.updateView(project);
            // Returns true only when the dialog reports confirmation; otherwise the action stops
            // here.
            if (dialog.showDialog()) {
                return true;
            }
            return false;
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            ResolutionModel model = dialog.getModel();
            // The model is first updated from the dialog, then stored on the project, and only
            // then are its items read to update the columns.
            model.udpateModel();
            model.storeModel(project);
            final List<ResolutionModelItem> items = model.getModelItems();
            // The items are captured as a final list because the column changes run later on the
            // Swing thread.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    NodeSwitchPane switchPane = ConfigureResolutionViewAction.this.switchPane;
                    AttributeInfoModel attributeInfoModel = switchPane.getViewModel();
                    for (ResolutionModelItem item: items) {
                        updateColumn(attributeInfoModel, item);
                    }
                    // The model is revalidated after all items are applied and before it is handed
                    // back to the switch pane.
                    attributeInfoModel.reValidate();
                    switchPane.setViewModel(attributeInfoModel, true);
                }

            });
        }

        /**
         * For example, an enabled item with no column gets one, and a disabled item that has a
         * column loses it. An enabled item that already has a column only gets its display name
         * updated, and a disabled item with no column is left alone. Every item's comparator is
         * set to the identity comparator before this check.
         */
        private void updateColumn(AttributeInfoModel attributeInfoModel, ResolutionModelItem item) {
            boolean present = attributeInfoModel.contains(item.getAttributeInfo());
            item.getAttributeInfo().setComparator(Comparators.identityComparator());
            if (!present && item.isEnabled()) {
                attributeInfoModel.addAttributeInfo(item.getAttributeInfo());
            } else if (present && !item.isEnabled()) {
                attributeInfoModel.removeAttributeInfo(item.getAttributeInfo());
            } else if (present) {
                AttributeInfo info = attributeInfoModel.getAttributeInfo(item.getAttributeInfo().getIdentifier());
                // The name is set only when it differs from the item's display name.
                if (!info.getDisplayName().equals(item.getDisplayName())) {
                    info.setDisplayName(item.getDisplayName());
                }
            }            
        }
    }

}
