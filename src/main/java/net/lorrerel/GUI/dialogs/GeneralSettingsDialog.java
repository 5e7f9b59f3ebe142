package net.lorrerel.GUI.dialogs;

import java.awt.Frame;

import net.lorrerel.GUI.GuiLocalization;

/**
 * The preferences dialog of the client: general, operation, preview and audio settings.
 */
public class GeneralSettingsDialog extends SettingsDialog {

    public GeneralSettingsDialog(Frame owner) {
        super(owner);
        addSettingsTab(new SettingsDialogGeneralPanel());
        addSettingsTab(new SettingsDialogOperationsPanel());
        addSettingsTab(new SettingsDialogPreviewPanel());
        addSettingsTab(new SettingsDialogAudioPanel());
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GeneralSettingsDialog.Title"));
        pack();
    }
}
