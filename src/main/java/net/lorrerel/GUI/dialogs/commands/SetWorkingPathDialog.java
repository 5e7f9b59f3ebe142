/*
 * Builds a dialog that offers two exclusive choices: inherit the parent's working directory, or
 * use a path of its own typed into an editable combo box or chosen with a browse button. The
 * caller fills the box and the inherit label with setPaths and picks the starting choice with
 * setInheritedSelected. Afterwards it reads isInheritSelected and getWorkingPath. The combo box is
 * enabled only while the own choice is selected.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.dialogs.BrowseForFolderDialog;

/**
 * Asks for the working directory of a node: either the one inherited from its parent, or a path
 * of its own, typed, browsed for or picked from the sandbox and the other working directories.
 */
public final class SetWorkingPathDialog extends AbstractCommandDialog {

    /**
     * Has no text until setPaths labels it with the inherited directory.
     */
    private final JRadioButton inheritButton = new JRadioButton();

    private final JRadioButton ownButton = new JRadioButton();

    private final JComboBox pathBox = new JComboBox();

    public SetWorkingPathDialog(AbstractGUIAction action) {
        super(action);
        setHideDialogVisible(false);
        String prefix = "net.lorrerel.GUI.dialogs.commands.SetWorkingPathDialog.";
        ownButton.setText(GuiLocalization.getInstance().getString(prefix + "own"));
        // The group makes the two choices exclusive; neither is selected until
        // setInheritedSelected runs or the user clicks one.
        ButtonGroup group = new ButtonGroup();
        group.add(inheritButton);
        group.add(ownButton);
        // Editable so a path missing from the list can be typed; getWorkingPath reads the editor,
        // not the selected item.
        pathBox.setEditable(true);
        JButton browse = new JButton(GuiLocalization.getInstance().getString(prefix + "browse"));
        browse.addActionListener(e -> {
            // Reads the editor, so a typed but uncommitted path becomes the browse starting
            // folder; an empty editor passes null.
            Object current = pathBox.getEditor().getItem();
            // The owner is the nearest Frame above the box, or null when it has none.
            File dir = BrowseForFolderDialog.showDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, pathBox),
                    current == null ? null : new File(current.toString()), true);
            // Null means the browse was cancelled, and the box keeps its text.
            if (dir != null) {
                pathBox.getEditor().setItem(dir.getAbsolutePath());
                // Selecting own deselects inherit, whose item listener then re-enables the box.
                ownButton.setSelected(true);
            }
        });
        // Fires on both selection and deselection, so the box follows the inherit choice either
        // way.
        inheritButton.addItemListener(e -> pathBox.setEnabled(!inheritButton.isSelected()));
        JPanel pathPanel = new JPanel(new BorderLayout(4, 4));
        pathPanel.add(pathBox, BorderLayout.CENTER);
        pathPanel.add(browse, BorderLayout.EAST);
        JPanel content = new JPanel(new GridLayout(3, 1, 4, 4));
        content.add(inheritButton);
        content.add(ownButton);
        content.add(pathPanel);
        setMainContent(content);
    }

    /**
     * The current path, the sandbox directory, the directory inherited from the parent (shown on
     * the inherit choice) and the other working directories to pick from.
     */
    public void setPaths(String currentPath, File sandboxDirectory, File inheritedDirectory, List otherPaths) {
        inheritButton.setText(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.commands.SetWorkingPathDialog.inherit")
                + (inheritedDirectory != null ? " " + inheritedDirectory.getAbsolutePath() : ""));
        // Clearing first makes repeated calls replace the list. Items go in this order: current
        // path, sandbox, then the other paths, with no duplicate removal.
        pathBox.removeAllItems();
        if (currentPath != null)
            pathBox.addItem(currentPath);
        if (sandboxDirectory != null)
            pathBox.addItem(sandboxDirectory.getAbsolutePath());
        if (otherPaths != null) {
            // Files are shown as absolute paths and other objects through String.valueOf, so a
            // null entry shows as "null".
            for (Object path : otherPaths)
                pathBox.addItem(path instanceof File ? ((File) path).getAbsolutePath() : String.valueOf(path));
        }
        // When currentPath is null, the default model has already selected the first item added,
        // such as the sandbox path.
        if (currentPath != null)
            pathBox.setSelectedItem(currentPath);
    }

    public void setInheritedSelected(boolean inherited) {
        (inherited ? inheritButton : ownButton).setSelected(true);
        // Set directly because selecting an already selected button fires no item event.
        pathBox.setEnabled(!inherited);
    }

    public boolean isInheritSelected() {
        return inheritButton.isSelected();
    }

    /**
     * Returns the editor text trimmed: "  /tmp/x " gives "/tmp/x", and blank text gives "". It
     * reflects the box even while inherit is chosen.
     */
    public String getWorkingPath() {
        Object item = pathBox.getEditor().getItem();
        return item == null ? null : item.toString().trim();
    }
}
