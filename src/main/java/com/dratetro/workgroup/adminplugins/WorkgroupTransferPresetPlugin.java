/*
 * Provides an admin menu task for managing workgroup transfer presets, which can be opened only
 * when the server is not an archive server. createScreen builds a screen that wraps a preset panel
 * and passes project node changes on to it. The screen also registers a listener with the global
 * AdminManager. When this task closes, that listener tries to save the current preset, runs the
 * panel's cleanup and then drops the panel.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminManager;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.event.AdminTaskListener;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

public
class
WorkgroupTransferPresetPlugin
implements
    VetoableAdminTask
{

   /**
    * Returns <code>AdminMenuItem</code>'s Icon object
    */
   public
   Icon
   getLargeIcon()
   {
      return( AdminResources.getIcon( "admin.ICON_SERVER_INFO" ) );
   }

   /**
    * Returns <code>AdminMenuItem</code>'s display name
    */
   public
   String
   getDisplayName()
   {
      return(
         AdminLocalization.getInstance().
         getString( 
            "com.dratetro.workgroup.adminplugins." +
            "WorkgroupTransferPresetPlugin.DisplayName" ) );
   }

   /**
    * Returns <code>AdminMenuItem</code>'s short description
    */
   public
   String
   getShortDescription()
   {
      // Looks up the same localization key as getDisplayName, so the short description matches the
      // display name.
      return(
         AdminLocalization.getInstance().
         getString( 
            "com.dratetro.workgroup.adminplugins." +
            "WorkgroupTransferPresetPlugin.DisplayName" ) );
   }

   /**
    * Specifies whether <code>AdminMenuItem</code> is valid to be opened.
    */
   public
   boolean
   isValid()
   {
      try
      {
         // If the archive-server check succeeds, its negation decides whether the item can be
         // opened.
         return !AvAdminUtil.isArchiveServer();
      }
      catch( CommandFailedException cfe )
      {
         Log.write( cfe );
         // If the server type cannot be determined, the failure is logged and shown to the user,
         // and the item is reported as not valid to open.
         ShowMessageDialogInvoker.handleException( cfe );

         return false;
      }
   }

   /**
    * Creates the GUI component for managing workgroup transfer presets.
    */
   public
   Component
   createScreen()
   {
      // Each call builds a new screen, and each screen registers its own close listener.
      return new WorkgroupTransferPresetScreen();
   }

   private class WorkgroupTransferPresetScreen extends AbstractProjectScreen {
      /**
       * Stays null if the panel constructor throws, and is reset to null once this task is closed.
       */
      private WorkgroupTransferPresetPanel mPresetPanel = null;

      public WorkgroupTransferPresetScreen() {
         try {
            this.mPresetPanel = new WorkgroupTransferPresetPanel();
            // The view is set only after the panel is built, so a constructor failure leaves the
            // screen without this view.
            setView( mPresetPanel );
         } catch( Exception err ) {
            AvPluginUtils.handleError("ERROR: WorkgroupTransferPresetPlugin::ctor, Error constructing plugin", AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPlugin.Exception"), err );
         }

         // The listener is told about every admin task, so taskClosed must filter for this plugin
         // itself.
         AdminTaskListener adminTaskListener = new AdminTaskListener() {
            public void taskOpened(final AdminMenuItem task) {
            }

            public void taskClosed(final AdminMenuItem task) {
               // Compares against the enclosing plugin instance, so closing other tasks leaves
               // this panel untouched.
               if (task.equals(WorkgroupTransferPresetPlugin.this) ) {
                  if (WorkgroupTransferPresetScreen.this.mPresetPanel != null) {
                     try {
                        // Exceptions from this save attempt are swallowed so that the task can
                        // still close.
                        WorkgroupTransferPresetScreen.this.mPresetPanel.checkSaveCurrentPreset(0);
                     }
                     catch (Exception e) {
                        // failures while saving on close are ignored
                     }
                     finally {
                        // Because this is in finally, cleanup runs whether or not the save threw.
                        WorkgroupTransferPresetScreen.this.mPresetPanel.cleanupLogout();
                     }
                  }

                  // With the reference cleared, a later close of this same task skips both the
                  // save and the cleanup.
                  WorkgroupTransferPresetScreen.this.mPresetPanel = null;
               }
            }
         };
         AdminManager.getInstance().addAdminTaskListener(adminTaskListener);
      }

      /**
       * Checks if plugin uses current default Project Node for the Server.
       *
       * @return <code>true</code> if uses default Project Node,
       *         <code>false</code> otherwise
       */
      public boolean useDefaultProject() { return true; }

      /**
       * Auto-called when Project Node selection changes.
       *
       * @param aProj new Project Node
       */
      public void updateView(ProjectNode aProj) {
         try {
            // If the panel is null, the resulting exception is caught here and reported through
            // handleError instead of propagating.
            this.mPresetPanel.setProjectNode( aProj );
         } catch (Exception err) {
            AvPluginUtils.handleError("ERROR: WorkgroupTransferPresetPlugin::updateView, Error setting project node", AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPlugin.ViewUpdateError"), err );
         }
      }
   }
}
