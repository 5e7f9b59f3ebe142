/*
 * Admin menu entry for the delete-behavior settings. It is offered only when the server reports
 * the force-delete-locked capability. It supplies the localized title, which also serves as the
 * description, and the project icon. It creates the screen, passing itself so the screen's save
 * worker can show this title and icon.
 */
package com.dratetro.workgroup.gui.admin.delete;

import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * Admin task that configures the delete behaviors.
 */
public class DeleteBehaviorAdminTask implements AdminMenuItem, VetoableAdminTask {

   public Icon getLargeIcon() {
      return AdminResources.getIcon("admin.ICON_PROJECT");
   }

   public boolean isValid() {
      try {
         // The entry is valid only when the server reports this capability.
         return AvAdminUtil.serverHasCapability(CapabilityType.FORCE_DELETE_LOCKED_CAPABLE);
      }
      catch (CommandFailedException e) {
         // If the capability query fails, the error is shown in a dialog and the entry is treated
         // as unavailable.
         ShowMessageDialogInvoker.handleException(e);
         return false;
      }
   }

   public String getDisplayName() {
      return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.Title");
   }

   public String getShortDescription() {
      return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.Title");
   }

   /**
    * Each call builds a new screen with its own controls and workers.
    */
   public Component createScreen() {
      return new DeleteBehaviorAdminScreen(this);
   }

}
