package net.lorrerel.GUI.dialogs.commands;

import java.awt.Window;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Settings;

/**
 * A hint with a "do not show again" check box; once the user ticks it, the hint with the same id
 * is not shown any more.
 */
public class SimpleHintDialog {

    private static final String HIDDEN_HINTS_KEY = "net.lorrerel.GUI.dialogs.commands.SimpleHintDialog.hiddenHints";

    private final Window owner;

    private final String title;

    private final String message;

    private final String id;

    public SimpleHintDialog(Window owner, String title, String message, String id) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.id = id;
    }

    /** Shows the hint unless the user chose not to see it again. */
    @SuppressWarnings("unchecked")
    public void showDialog() {
        HashSet<String> hidden = Settings.getInstance().get(HashSet.class, HIDDEN_HINTS_KEY);
        // Works on a copy, so the stored set changes only through set() below.
        hidden = hidden == null ? new HashSet<String>() : new HashSet<String>(hidden);
        if (hidden.contains(id))
            return;
        JCheckBox hideBox = new JCheckBox(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.HiddenDialogUtilities.hideDialogCheckBox"));
        // The message dialog is modal; the check box is read only after it closes.
        JOptionPane.showMessageDialog(owner, new Object[] { message, hideBox }, title, JOptionPane.INFORMATION_MESSAGE);
        // Ids are only ever added here; unticking never brings a hint back.
        if (hideBox.isSelected()) {
            hidden.add(id);
            Settings.getInstance().set(HIDDEN_HINTS_KEY, hidden);
        }
    }
}
