/*
 * Opens the general settings dialog, parented to the frame of the triggering event.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.GeneralSettingsDialog;
import net.lorrerel.GUI.dialogs.SettingsDialog;

/**
 * Show Preferences Dialog
 * 
 * 
 */
public class SettingsAction extends AbstractGUIAction {
  private static final String ICON_RESOURCE = "images/icon_preferences.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_preferences_large.png";

  public SettingsAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    setShowsDialog(true);
    // Enabled from construction, since the action doesn't depend on any selection.
    setEnabled(true);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    SettingsDialog settingsDialog = new GeneralSettingsDialog(
        getParentFrame(actionEvent));
    settingsDialog.show();
  }

}
