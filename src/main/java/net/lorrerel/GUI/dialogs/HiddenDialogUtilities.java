package net.lorrerel.GUI.dialogs;

import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.JCheckBox;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Settings;

/**
 * Remembers the dialogs the user chose not to see again. A dialog is known by the action command
 * of the event that opens it; the hidden ones are kept in the settings.
 */
public final class HiddenDialogUtilities {

    private static final String HIDDEN_DIALOGS_KEY = "net.lorrerel.GUI.dialogs.HiddenDialogUtilities.hiddenDialogs";

    private HiddenDialogUtilities() {
    }

    private static String dialogKey(ActionEvent e) {
        String command = e.getActionCommand();
        // Without an action command, all sources of the same class share one hidden state.
        return command != null ? command : e.getSource().getClass().getName();
    }

    @SuppressWarnings("unchecked")
    private static HashSet<String> hiddenDialogs() {
        HashSet<String> hidden = Settings.getInstance().get(HashSet.class, HIDDEN_DIALOGS_KEY);
        // This is a copy, so changes reach the settings only through set. A missing entry reads as
        // an empty set.
        return hidden == null ? new HashSet<String>() : new HashSet<String>(hidden);
    }

    public static boolean isDialogHidden(ActionEvent e) {
        // A null event is never hidden.
        return e != null && hiddenDialogs().contains(dialogKey(e));
    }

    public static void setDialogHidden(ActionEvent e, boolean hidden) {
        if (e == null)
            return;
        HashSet<String> dialogs = hiddenDialogs();
        // The settings are written only when add or remove actually changed the set.
        if (hidden ? dialogs.add(dialogKey(e)) : dialogs.remove(dialogKey(e)))
            Settings.getInstance().set(HIDDEN_DIALOGS_KEY, dialogs);
    }

    /** Shows all dialogs again. */
    public static void resetAllHiddenDialogs() {
        Settings.getInstance().remove(HIDDEN_DIALOGS_KEY);
    }

    /** The "do not show this dialog again" check box of a dialog. */
    public static JCheckBox createHideDialogCheckBox() {
        return new JCheckBox(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.HiddenDialogUtilities.hideDialogCheckBox"));
    }
}
