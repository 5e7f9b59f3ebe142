/*
 * Defines an action that opens a dialog for managing one project's view presets and then applies
 * the user's edits. setProject must be called before the action fires, because
 * createAsynchronousExecutor hands the project stored at that moment to a new executor. The
 * executor's showDialog builds the dialog and records the switch pane's current preset. Its
 * performAction then walks the dialog's model: it updates modified entries and destroys the nodes
 * of deleted ones. If the deleted preset is the one currently shown, the pane is re-marked as a
 * changed view on the Swing thread, and an "update" property change is queued at the end so
 * listeners can refresh.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.switchpane.menu.ViewPresetMenuBuilder;
import com.dratetro.workgroup.gui.viewpresets.ManageViewPresetsDialog;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetModel;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetModelEntry;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;

public final class ManageViewPresetsAction extends AbstractNodeAction
{
   /**
    * Not final because setProject assigns it after construction; it stays null until the first
    * call. Each executor copies the value that is current when the action fires, so a later
    * setProject does not affect an executor already running.
    */
   private ProjectNode project;
   private final NodeSwitchPane switchPane;

   
   /**
    * Standard Constructor
    *  @param switchPane
    *           The switch pane associated with the window from where this
    *           constructor is invoked
    */
   public ManageViewPresetsAction(final NodeSwitchPane switchPane)
   {
      this.switchPane = switchPane;
      
      // Indicate that we show a dialog for this action
      setShowsDialog(true); 
      
      // Indicate that we have some enable/disable logic (see setProject method below)
      setEnabled(true); 
   }


   /**
    * Set the project to act on. Without this, the action will not do anything.
    * 
    * @param project
    *           The project
    */
   public void setProject(final ProjectNode project)
   {
      // Rejecting null here keeps a cleared project from replacing one that was set earlier.
      if (null == project)
      {
         throw new NullPointerException("project");
      }

      setEnabled(true);
      this.project = project;
   }
   
   
   @Override
   protected AsynchronousExecutor createAsynchronousExecutor(
      final ActionEvent event)
   {
      // Each firing gets its own executor holding the project as set now; the switch pane is
      // reached through the enclosing action instance.
      return new ManageViewPresetsActionExecutor(project, event);
   }

   
   private class ManageViewPresetsActionExecutor extends AsynchronousExecutor
   {
      private final ProjectNode project;
      private ViewPreset currentPreset;
      private ManageViewPresetsDialog dialog;
      
      
      public ManageViewPresetsActionExecutor(final ProjectNode project, 
         final ActionEvent event)
      {
         super(event);

         this.project = project;
      }

   
      /**
       * Display the dialog (Step 1 of 2)
       * 
       * @param parent
       *           The parent
       * @param preparedValue
       *           The value, previously prepared
       */      
      @Override
      protected boolean showDialog(final Component parent, 
         final Object preparedValue) throws Exception
      {
         // The project is the only working node; performAction ignores its node argument and uses
         // the project field instead.
         setWorkingNodes(Collections.singletonList(project));
         
         //create and show dialog
         dialog = new ManageViewPresetsDialog(
            project, switchPane, getParentFrame(), ManageViewPresetsAction.this.getName());
         
         // Read before the dialog is shown, so performAction compares deletions against the preset
         // that was active when the dialog opened, not one chosen afterwards.
         currentPreset = switchPane.getCurrentViewPreset();
         
         // The dialog's answer is passed through unchanged; false means step 2 does not run.
         if (dialog.showDialog())
         {
            return (true);
         }
         return (false);
      }
                  
      
      /**
       * Perform the action (Step 2 of 2)
       * 
       * @param node
       *           The node
       * @param responseHandler
       *           The response handler to use
       */  
      @Override
      protected void performAction(final Node node, 
         final ResponseHandler responseHandler)
         throws CommandFailedException, OperationVetoException
      {
         ViewPresetModel model = dialog.getModel();
         int size = model.size();
         
         for (int idx = 0; idx < size; idx++)
         {
            ViewPresetModelEntry entry = model.get(idx);
      
            // An entry can be both modified and deleted; in that case the update is written first
            // and the node is destroyed afterwards.
            if(entry.isModified())
            {
               ViewPresetUtilities.updateViewPreset(project, entry);
            }
            
            if(entry.isDeleted())
            {
               final Node presetNode = 
                  ViewPresetUtilities.getViewPresetNode(project, entry);
               // When no node is found there is nothing to destroy, but the current-preset check
               // below still runs for the deleted entry.
               if (null != presetNode)
               {
                  DestroyCommand destroyCommand = DestroyCommand.create();
                  // ALWAYS removal with recursion enabled, so the preset node is removed together
                  // with anything beneath it.
                  destroyCommand.setRemovePolicy(RemovePolicy.ALWAYS);
                  destroyCommand.setRecursionEnabled(true);
                  destroyCommand.execute(responseHandler, presetNode);
               }

               // A current preset named "unnamed" is never treated as deleted; otherwise the match
               // is by exact name against the entry's display name.
               if (!currentPreset.getName().equals("unnamed"))
               {
                  if (currentPreset.getName().equals(entry.getDisplayName()))
                  {
                     SwingTask.invokeLater(
                        new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              // Runs on the Swing thread: it announces the name change to
                              // VIEW_CHANGED, then stores a fresh snapshot of the current view
                              // under that name, so the pane no longer holds the deleted preset as
                              // its stored view.
                              SwitchPaneMonitor.firePropertyChange(
                             new PropertyChangeEvent(getParentFrame(), "name",
                                 null, ViewPresetMenuBuilder.VIEW_CHANGED));

                              ViewPreset preset = 
                                 switchPane.createCurrentViewPreset(
                                 ViewPresetMenuBuilder.VIEW_CHANGED);
                              switchPane.setStoredViewPreset(preset);
                           }
                        });
                  }
               }   
            }
         }
         
         /* Fire an update so that anyone who is interested can refresh
         * their node.
         */
        SwingTask.invokeLater(
           new Runnable()
           {
              @Override
              public void run()
              {
                  // Old value is the project and new value is null; this is queued after any
                  // rename tasks above, so it runs after them.
                  ManageViewPresetsAction.this.firePropertyChange(
                     "update",
                     project, null);
              }
           });
      }
   }
}
