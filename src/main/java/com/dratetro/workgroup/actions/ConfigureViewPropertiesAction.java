/*
 * Lets the user choose which system, user and resolution properties appear as list-view columns
 * for a project, then rebuilds the switch pane's columns. The executor's showDialog resolves the
 * project, builds a ViewPropertyModel in a Job it waits on, and opens the customize dialog only if
 * building the model worked. performAction reads the new and known property items from that model.
 * It then, on the Swing thread, builds a fresh attribute model from the pane's current view
 * preset, adds or removes columns, and installs the result. The model and the ok flag are shared
 * between the two steps, so showDialog must run first.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.viewproperties.ViewPropertyModel;
import com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * This action lets the user choose which properties are shown in the view
 * */
public class ConfigureViewPropertiesAction extends AbstractNodeAction {

    private final NodeSwitchPane switchPane;

    /**
     * Null until setProject is called or showDialog falls back to the default project; once
     * filled, it is reused by later runs.
     */
    private ProjectNode project;

    public ConfigureViewPropertiesAction(final NodeSwitchPane switchPane) {
        this.switchPane = switchPane;
        setShowsDialog(true);
        setEnabled(true);
    }

    public void setProject(ProjectNode project) {
        this.project = project;
    }


    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        return new ConfigureViewPropertiesExecutor(e);
    }

    private class ConfigureViewPropertiesExecutor extends AsynchronousExecutor {
        private CustomizePropertiesDialog dialog;
        private ViewPropertyModel model;
        /**
         * Starts true and turns false only when building the model fails or the dialog does not
         * return 0.
         */
        private boolean ok = true;

        public ConfigureViewPropertiesExecutor(ActionEvent event) {
            super(event);
        }

        @Override
        protected boolean showDialog(final Component parent, Object o) throws Exception {
            if(project == null) {
                project = AvUtil.getDefaultProject();
            }
            // The project becomes the single working node.
            setWorkingNodes(Collections.singletonList((Node) project));
            assert project != null;
            // The Job builds the model from the pane and project. start followed by join means the
            // dialog below only sees a fully built model.
            Job job = new Job() {
                public void run() {
                    try {
                        NodeSwitchPane switchPane = ConfigureViewPropertiesAction.this.switchPane;
                        model = new ViewPropertyModel(switchPane, switchPane.getName());
                        model.updateModel(project);
                    } catch (CommandFailedException e) {
                        // On failure the error is logged and shown to the user, and ok is cleared
                        // so that no dialog opens and the action stops.
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException(parent, e);
                        ok = false;
                    }
                }
            };
            job.start();
            job.join();
            if (ok) {
                dialog = new CustomizePropertiesDialog(project,
                    getParentFrame(),
                    model,
                    model.getSystemProperties(),
                    model.getUserProperties(),
                    model.getShownResolutionProperties(),
                    CustomizePropertiesDialog.ViewType.LIST_VIEW);
                // Only a dialog result of 0 counts as acceptance.
                ok = dialog.showDialog(parent) == 0;
            }
            return ok;
        }

        @Override
        protected void performAction(Node avidNode, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // The model was built in showDialog; this step relies on that having succeeded.
            assert model!=null : "model is null";
            // Both lists are read here and captured as final so the Swing code can use them.
            final List<PropertyItem> newItems = model.getNewUserProperties();
            final List<PropertyItem<?>> knownItems = model.getPropertyItems();
            SwingTask.invokeLater(new Runnable() {
               public void run() {
                   final NodeSwitchPane switchPane = ConfigureViewPropertiesAction.this.switchPane;
                   // The current preset is taken on the Swing thread before the worker starts.
                   final ViewPreset currentViewPreset = switchPane.createCurrentViewPreset();
                    new AvidSwingWorker() {
                        public Object construct() throws Exception {
                            // Builds a new attribute model from the captured preset instead of
                            // editing the pane's live model.
                            return switchPane.createAttributeInfoModel(currentViewPreset);
                        }

                        public void finished() {
                            AttributeInfoModel attributeInfoModel = (AttributeInfoModel) get();
                            // New user properties are applied first, then the known items. The
                            // model is then revalidated and set on the pane.
                            for (PropertyItem item: newItems) {
                                updateColumn(attributeInfoModel, item);
                            }
                            for (PropertyItem item: knownItems) {
                                updateColumn(attributeInfoModel, item);
                            }
                            attributeInfoModel.reValidate();
                            switchPane.setViewModel(attributeInfoModel, true);
                        }
                    }.start();
                }

            });

        }

        /**
         * An enabled item with no column is added. A present item is removed only when it is
         * disabled and its column is visible. All other cases leave the model unchanged, and
         * display names are not touched.
         */
        private void updateColumn(AttributeInfoModel attributeInfoModel, PropertyItem item) {
            boolean present = attributeInfoModel.contains(item.getAttributeInfo());
            if (!present && item.isEnabled()) {
                attributeInfoModel.addAttributeInfo(item.getAttributeInfo());
            } else if (present && !item.isEnabled() && item.getAttributeInfo().getColumnInfo().isVisible()) {
                attributeInfoModel.removeAttributeInfo(item.getAttributeInfo());
            }
        }
    }
}
