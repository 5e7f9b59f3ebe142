/*
 * Builds the client's settings dialog by adding five tabs in a fixed order (general, operations,
 * preview, audio, view) to the SettingsDialog base, then sets the title and packs so the window
 * fits the tabs.
 */
package net.lorrerel.GUI.dialogs;

import com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab;

import java.awt.Frame;

import net.lorrerel.GUI.GuiLocalization;

/**
 * The preferences dialog of the client: general, operation, preview, audio and view settings.
 */
public class GeneralSettingsDialog extends SettingsDialog {

    public GeneralSettingsDialog(Frame owner) {
        super(owner);
        addSettingsTab(new SettingsDialogGeneralPanel());
        addSettingsTab(new SettingsDialogOperationsPanel());
        addSettingsTab(new SettingsDialogPreviewPanel());
        addSettingsTab(new SettingsDialogAudioPanel());
        addSettingsTab(new ViewSettingsTab());
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GeneralSettingsDialog.Title"));
        pack();
    }
}
