/*
 * Saves the switch pane's current view as a named preset on a project and then shows it as the
 * active preset. showDialog must run before performAction, because it resolves the project, asks
 * for the preset name and captures the current view into currentViewPreset. performAction stores
 * that preset as XML through a SetPresetCommand with the chosen public flag. It then tells the
 * switch pane on the Swing thread that the new preset is both stored and current.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.viewpresets.CreateViewPresetDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.persist.PersistUtilities;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.command.appdata.presets.SetPresetCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/** An action for creating and storing a view preset */
public final class CreateViewPresetAction extends AbstractNodeAction {

  private final NodeSwitchPane switchPane;
  /**
   * Null until setProject is called; showDialog then falls back to the default project.
   */
  private ProjectNode project;

  /** Constructor */
  public CreateViewPresetAction(NodeSwitchPane switchPane) {
    this.switchPane = switchPane;
    setShowsDialog(true);
    setEnabled(true);
  }
  
  public void setProject(ProjectNode project) {
    setEnabled(true);
    this.project = project;
  }

  /** {@inheritDoc} */
  protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
    return new CreateViewPresetExecutor(event);
  }

  private class CreateViewPresetExecutor extends AsynchronousExecutor {

    private CreateViewPresetDialog dialog;
    private ViewPreset currentViewPreset;

    /**
     * Construct an instance
     * @param event
     */
    public CreateViewPresetExecutor(ActionEvent event) {
      super(event);
    }

    @Override
    protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
      // The default project is written into the action's field, so later invocations keep using
      // it.
      if (project == null) project = AvUtil.getDefaultProject();
      // With no project available, the action fails before any dialog is shown.
      if (project == null) throw new NullPointerException("project");
      setWorkingNodes(Collections.singletonList((Node)project));
      dialog = new CreateViewPresetDialog(project,
          switchPane.getCurrentViewPreset(), DialogUtilities.getFrame(parent), CreateViewPresetAction.this.getName());
      if (dialog.showDialog()) {
        // The current view is captured only after OK, under the name the user entered.
        currentViewPreset = switchPane.createCurrentViewPreset(dialog.getPresetName());
        return true;
      }
      return false;
    }

    @Override
    protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
        OperationVetoException {
      boolean isPublic = dialog.isPublic();
      SetPresetCommand cmd = SetPresetCommand.create();
      cmd.setForceCreate(false);
      cmd.setDisplayName(currentViewPreset.getName());
      // The preset is turned into a map and serialized to XML, which is the stored preset content.
      cmd.setContent(PersistUtilities.toXml(ViewPreset.asMap(currentViewPreset)));
      cmd.setPublic(isPublic);
      cmd.execute(getResponseHandler(), node);
      // update the switch pane with the new preset
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          switchPane.setStoredViewPreset(currentViewPreset);
          switchPane.setCurrentViewPreset(currentViewPreset);
        }
      });
    }
  }
}
