package net.lorrerel.GUI.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.combobox.NodeComboBoxRenderer;
import net.lorrerel.GUI.components.BrowseButton;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.VersionTimeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Panel that lets the user select a label.
 */
public class SelectLabelPanel extends JPanel {
    /**
     * Mode used when the user wants to get a specific version of a file.
     */
    public final static int GET_VERSION_MODE = 1;

    /**
     * Mode used when the user wants to rollback to a specific version.
     */
    public final static int ROLLBACK_MODE = 2;

    /** The local folder we retrieved list of labels from. */
    private FolderNode folder;
    private BrowseButton browseButton;
    private JRadioButton byLabelRadioButton;
    private JRadioButton byTimeRadioButton;
    private JCalendarField calendarField;
    private JLabel commentLabel;
    private JTextField commentTextField;
    private JTextField fileNameTextBox;
    private JPanel filePanel;
    private JLabel getAsLabel;
    private JComboBox labelComboBox;
    private JPanel labelPanel;
    private ButtonGroup radioButtonGroup;
    private JCheckBox showAllCheckbox;

    /**
     * Creates a panel using the specified folder and mode.
     *
     * @param folder a local folder containing version control metadata
     * @param mode interpret the mode as one of the constants.
     *
     * @throws CommandFailedException if the command to retrieve the list of labels fails
     * @throws NullPointerException if folder is null
     */
    public SelectLabelPanel(final FolderNode folder, final int mode)
            throws CommandFailedException {
        // The folder is checked before any component is built, so a null argument fails with this
        // message rather than deep inside the label lookup.
        if (folder == null) {
            throw new NullPointerException("folder");
        }

        this.folder = folder;

        // Components must exist before initLabels runs, since it reads and replaces the label
        // combo box model and toggles the radio buttons.
        initComponents();

        try {
            // The constructor cannot pass a veto on to its callers, so a veto while loading the
            // first label list is treated as impossible and raised as an AssertionError.
            initLabels(false);
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }

        // The cast holds only while DateFormat returns a SimpleDateFormat for the default locale;
        // any other subclass would fail here with a ClassCastException.
        calendarField.setDateFormat((SimpleDateFormat)DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT));

        switch (mode) {
            case SelectLabelPanel.GET_VERSION_MODE:
                // Get-version mode needs the local file behind the folder to fill in the default
                // target path, so the folder must also implement VersionControlCommands.
                if (!(folder instanceof VersionControlCommands)) {
                    throw new IllegalArgumentException("Folder must implement the " + VersionControlCommands.class
                        + " interface.");
                }

                final File initialValue = ((VersionControlCommands)folder).getLocalFile().toFile();

                fileNameTextBox.setText(initialValue.getPath());

                // A comment only applies to a rollback, so both the comment label and its field
                // are hidden when getting a version.
                commentLabel.setVisible(false);
                commentTextField.setVisible(false);
                break;

            case SelectLabelPanel.ROLLBACK_MODE:
                // A rollback has no target file, so the "get as" row is hidden; the text field
                // stays empty and getSelectedFile returns null.
                getAsLabel.setVisible(false);
                filePanel.setVisible(false);
                break;

            default:
                throw new IllegalArgumentException("Invalid mode: " + mode);
        }

        // Run after initLabels, which may have switched to by-time when no labels exist, so the
        // enabled fields match the chosen radio button.
        updateEnableState();
    }

    /**
     * Returns the file used to retrieve a version/rollback to. This value will be null if the
     * user has not selected a valid file or if the specified mode was {@code ROLLBACK_MODE}.
     *
     * @return the file selected by the user, if any
     */
    public PlatformFile getSelectedPlatformFile() {
        final File f = getSelectedFile();

        if (f != null) {
            return PlatformManager.fileFromLocalPath(f.getPath());
        }

        return null;
    }

    /**
     * Returns the file used to retrieve a version/rollback to. This value will be null if the
     * user has not selected a valid file or if the specified mode was {@code ROLLBACK_MODE}.
     *
     * @return the file selected by the user, if any
     */
    public File getSelectedFile() {
        final String text = fileNameTextBox.getText();
        File file = null;

        // An empty field counts as no selection and yields null, not a File for the current
        // directory.
        if ((text != null) && !text.equals("")) {
            file = new File(text);
        }

        return file;
    }

    /**
     * Returns the time used to retrieve a version/rollback to. This value will be null if the
     * user specified that {@code byTime} should not be used.
     *
     * @return the time selected by the user, if any
     */
    public Date getSelectedTime() {
        if (byTimeRadioButton.isSelected()) {
            return calendarField.getTime();
        }

        return null;
    }

    /**
     * Returns the label selected by the user. This will be null if the user specified
     * that {@code byTime} be used.
     *
     * @return the label  selected by the user, if any
     */
    public LabelNode getSelectedLabel() {
        if (byLabelRadioButton.isSelected()) {
            // The combo box model holds the sorted Node array built in initLabels; the cast
            // assumes every entry there is a LabelNode.
            return (LabelNode)labelComboBox.getModel().getSelectedItem();
        }

        return null;
    }

    /**
     * Returns the comment entered as a result of this dialog.
     *
     * @return the label comment
     */
    public String getSelectedComment() {
        return commentTextField.getText();
    }

    /**
     * Initialize the list of labels shown in this panel.  This method updates the label combo box.
     *
     * @param fullList true if the full list of labels associated with the folder should be returned
     * @throws CommandFailedException if the labels could not be retrieved
     * @throws OperationVetoException if retrieving the labels was vetoed
     */
    private void initLabels(final boolean fullList) throws CommandFailedException,
        OperationVetoException {
        // With fullList false the command is asked for the shorter default list; the "show all"
        // checkbox calls again with true.
        final NodeCollection labelCollection = GetLabelsCommand.create(fullList).executeGetLabels(
            new ResponseHandler(), folder);

        // A null collection is read as the folder type not supporting labels, and is reported with
        // that type's name.
        if (labelCollection == null) {
            throw new IllegalArgumentException("Invalid node type: "
                + folder.getClass().getName());
        }

        final NodeAttribute<Instant> attr = VersionTimeAttribute.getInstance();
        // Resolving the version time keys up front makes them available to the comparator, which
        // reads the attribute for every compared pair.
        final Node[] labels = Algorithms.toArray(labelCollection.resolve(attr.getKeys()));
        // Labels are ordered by ascending version time. A failed read of the attribute cannot
        // leave compare as a checked exception, so it is wrapped in a RuntimeException that
        // escapes Arrays.sort.
        Comparator<Node> comp = new Comparator<Node>() {
            public int compare(Node o1, Node o2) {
                try {
                    Instant i1 = attr.get(o1);
                    Instant i2 = attr.get(o2);
                    return i1.compareTo(i2);
                } catch (CommandFailedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        };

        Arrays.sort(labels, comp);

        // The current selection is saved before the model is replaced, so toggling "show all"
        // keeps the same label selected when it is still in the new list.
        final Node selectedLabel = (Node)labelComboBox.getSelectedItem();

        labelComboBox.setModel(new DefaultComboBoxModel(labels));
        labelComboBox.setRenderer(new NodeComboBoxRenderer());

        final boolean containsLabels = labels.length != 0;

        byLabelRadioButton.setEnabled(containsLabels);
        labelComboBox.setEnabled(containsLabels);

        // With no labels the label choice is disabled and selection moves to by-time, so the
        // getters never return a label from an empty list.
        if (!containsLabels) {
            byTimeRadioButton.setSelected(true);
        }

        // Setting an item that is not in the new model leaves the default selection of
        // DefaultComboBoxModel, its first element.
        if (selectedLabel != null) {
            labelComboBox.setSelectedItem(selectedLabel);
        }
    }

    /** This method is called from within the constructor to initialize the form.*/
    private void initComponents() {
        radioButtonGroup = new javax.swing.ButtonGroup();
        byLabelRadioButton = new javax.swing.JRadioButton();
        byTimeRadioButton = new javax.swing.JRadioButton();
        filePanel = new javax.swing.JPanel();
        fileNameTextBox = new javax.swing.JTextField();
        browseButton = new net.lorrerel.GUI.components.BrowseButton();
        labelPanel = new javax.swing.JPanel();
        labelComboBox = new javax.swing.JComboBox();
        showAllCheckbox = new javax.swing.JCheckBox();
        getAsLabel = new javax.swing.JLabel();
        calendarField = new net.lorrerel.GUI.components.JCalendarField();
        commentLabel = new javax.swing.JLabel();
        commentTextField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        // By-label is the initial choice; initLabels switches to by-time if no labels are found.
        byLabelRadioButton.setSelected(true);
        byLabelRadioButton.setText(net.lorrerel.GUI.GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.ByLabelRadioButton.Text")); // NOI18N
        radioButtonGroup.add(byLabelRadioButton);
        byLabelRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                byLabelRadioButtonActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 4, 4);
        add(byLabelRadioButton, gridBagConstraints);

        byTimeRadioButton.setText(net.lorrerel.GUI.GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.ByTimeRadioButton.Text")); // NOI18N
        radioButtonGroup.add(byTimeRadioButton);
        byTimeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                byTimeRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 4);
        add(byTimeRadioButton, gridBagConstraints);

        filePanel.setLayout(new java.awt.GridBagLayout());

        fileNameTextBox.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 2, 0);
        filePanel.add(fileNameTextBox, gridBagConstraints);

        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 2, 0);
        filePanel.add(browseButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(filePanel, gridBagConstraints);

        labelPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        labelPanel.add(labelComboBox, gridBagConstraints);

        showAllCheckbox.setText(net.lorrerel.GUI.GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.ShowAllCheckbox.Text")); // NOI18N
        showAllCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAllCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        labelPanel.add(showAllCheckbox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(labelPanel, gridBagConstraints);

        getAsLabel.setText(net.lorrerel.GUI.GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.GetAsLabel.Text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 4);
        add(getAsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        add(calendarField, gridBagConstraints);

        commentLabel.setText(net.lorrerel.GUI.GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.CommentLabel.Text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 8, 4);
        add(commentLabel, gridBagConstraints);

        commentTextField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 2, 0);
        add(commentTextField, gridBagConstraints);

    }

    /**
     * Lets the user browse for a folder and puts the chosen path into the file name field.
     */
    private void browseButtonActionPerformed(ActionEvent evt) { //GEN-FIRST:event_browseButtonActionPerformed
        final File initialFile = getSelectedFile();
        // The dialog is parented to the nearest enclosing JFrame, or to null when the panel is not
        // inside one.
        final JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
        final File selectedFile = BrowseForFolderDialog.showDialog(frame, initialFile, true);

        // A null result means the browse was cancelled, and the current path is kept.
        if (selectedFile != null) {
            fileNameTextBox.setText(selectedFile.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * Exactly one of the label combo box and the calendar field is enabled, matching the selected
     * radio button.
     */
    private void updateEnableState() {
        labelComboBox.setEnabled(byLabelRadioButton.isSelected());

        calendarField.setEnabled(byTimeRadioButton.isSelected());
    }

    private void byTimeRadioButtonActionPerformed(ActionEvent evt) { //GEN-FIRST:event_byTimeRadioButtonActionPerformed
        updateEnableState();
    }//GEN-LAST:event_byTimeRadioButtonActionPerformed

    private void byLabelRadioButtonActionPerformed(ActionEvent evt) { //GEN-FIRST:event_byLabelRadioButtonActionPerformed
        updateEnableState();
    }//GEN-LAST:event_byLabelRadioButtonActionPerformed

    /**
     * Reloads labels with or without the full list. A failure is shown to the user; a veto leaves
     * the previous list in place.
     */
    private void showAllCheckboxActionPerformed(ActionEvent evt) { //GEN-FIRST:event_showAllCheckboxActionPerformed
        try {
            initLabels(showAllCheckbox.isSelected());
            updateEnableState();
        } catch (CommandFailedException ex) {
            ShowMessageDialogInvoker.handleException(this, ex);
        } catch (OperationVetoException ex) {
            /* ignore */
        }
    }//GEN-LAST:event_showAllCheckboxActionPerformed
}
