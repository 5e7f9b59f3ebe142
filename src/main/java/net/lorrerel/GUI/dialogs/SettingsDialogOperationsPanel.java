/*
 * Builds the Operations tab of a settings dialog and moves operation policies between stored
 * settings and its widgets. The constructor first calls initComponents to create and lay out five
 * titled groups. It then reads current values from GetLatestVersionCommand, UndoCheckOutCommand
 * and DeleteCommand objects and selects the matching check box state and combo entries. Each combo
 * box shows a localized label array, and a parallel value array in the same order maps a selected
 * index to its policy: ArrayUtilities.indexOf maps on load, and direct array indexing maps back in
 * onOk. onOk copies the selections back into fresh command objects and writes them to settings,
 * while onCancel writes nothing.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.FileTimePolicy;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.commands.UpdatePolicy;
import net.lorrerel.common.ArrayUtilities;

/**
 * @brief Tab in Settings dialog, contains settings of operations.
 */
public class SettingsDialogOperationsPanel extends SettingsTab
{
    /**
     * @name Constants
     * @{
     */

    // options in Overwrite Writable combo box.
    private final String[] overwriteWritableOptions =
        {
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteWritable.Ask"),
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteWritable.Skip"),
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteWritable.Replace"),
        };

    // options in Overwrite Checked Out combo box.
    private final String[] overwriteCheckedOutOptions =
        {
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteCheckedOut.Ask"),
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteCheckedOut.Skip"),
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteCheckedOut.Replace"),
        };

    // options in "Override reserved files" combo box.
    public static final String[] OVERRIDE_RESERVED_OPTIONS =
            {
                GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverrideReserved.Ask"),
                GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverrideReserved.Skip"),
                GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverrideReserved.Override"),
            };

    // options in File Time Policy combo box.
    private final String[] fileTimeOptions =
            {
                GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimePolicy.ModificationTime"),
                GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimePolicy.CurrentTime"),
                GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimePolicy.CheckInTime"),
            };

    /**
     * Localized labels for the undo-checkout update policy combo box; the order Revert, Delete,
     * DontChange must match updatePolicyValues, because a selected index is used directly as a
     * position in that array.
     */
    private final String[] updatePolicyOptions =
            {
                    GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.SettingsDialog.OperationsPanel.UpdatePolicy.Revert"),
                    GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.SettingsDialog.OperationsPanel.UpdatePolicy.Delete"),
                    GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.SettingsDialog.OperationsPanel.UpdatePolicy.DontChange"),
            };

    // values in Overwrite Writable combo box.
    private final OverwritePolicy[] overwriteValues =
            {
                OverwritePolicy.ASK,
                OverwritePolicy.SKIP,
                OverwritePolicy.REPLACE,
            };

    // values in "Override reserved files" combo box.
    public static final OverrideReservedPolicy[] OVERRIDE_RESERVED_VALUES =
            {
                OverrideReservedPolicy.ASK,
                OverrideReservedPolicy.SKIP,
                OverrideReservedPolicy.OVERRIDE,
            };
    // values in File Time Policy combo box.
    private final FileTimePolicy[] fileTimeValues =
            {
                FileTimePolicy.MODIFICATION_TIME,
                FileTimePolicy.CURRENT_TIME,
                FileTimePolicy.CHECKIN_TIME,
            };

    /**
     * Policies parallel to updatePolicyOptions, so index 0 means REVERT, 1 DELETE and 2
     * DONT_CHANGE. This is the nested UndoCheckOutCommand.UpdatePolicy type, separate from the
     * imported UpdatePolicy that the smart get check box uses.
     */
    private final UndoCheckOutCommand.UpdatePolicy[] updatePolicyValues =
            {
                    UndoCheckOutCommand.UpdatePolicy.REVERT,
                    UndoCheckOutCommand.UpdatePolicy.DELETE,
                    UndoCheckOutCommand.UpdatePolicy.DONT_CHANGE,
            };
    /** @} */  // Constants

    /**
     * @name Dialog Components
     * @{
     */
    private JPanel dialogSettingsPanel;
    private JComboBox fileTimeComboBox;
    /**
     * Read-only, word-wrapped explanation placed above the file time combo box; it has no effect
     * on the saved values.
     */
    private JTextArea fileTimeInfoField;
    private JLabel fileTimeLabel;
    private JPanel fileTimePanel;
    private JPanel getLatestPanel;
    private JComboBox overwriteCheckedOutComboBox;
    private JLabel overwriteCheckedOutLabel;
    private JComboBox overwriteWritableComboBox;
    private JComboBox overrideReservedComboBox;
    private JLabel overwriteWritableLabel;
    /**
     * Read-only text shown above the button that restores hidden dialogs.
     */
    private JTextArea restDialogsInfoField;
    /**
     * Its click handler calls revertSettingsAction, which acts at once rather than when OK is
     * pressed.
     */
    private JButton revertSettingsButton;
    private JPanel undoCheckOutPanel;
    private JComboBox updatePolicyComboBox;
    private JLabel updatePolicyLabel;
    private JLabel overrideReservedLabel;
    /**
     * Checked stands for the Get Latest update policy SMART_GET; unchecked is saved as
     * CHECK_FOR_UPDATE.
     */
    private JCheckBox useSmartGetCheckBox;
    /** @} */

    public SettingsDialogOperationsPanel()
    {
        // Must run first, because every widget field stays null until initComponents creates it,
        // and the model and selection calls below use those fields.
        initComponents();

        // Stored Get Latest values drive the smart get check box, both overwrite combos and the
        // file time combo.
        GetLatestVersionCommand getLatestParam = GetLatestVersionCommand.create();
        getLatestParam.initFromSettings();

        // Supplies only the initial selection of the undo-checkout update policy combo.
        UndoCheckOutCommand undoCheckoutParam = UndoCheckOutCommand.create();

        // Initialize "Use smart get" check box
        useSmartGetCheckBox.setSelected(getLatestParam.getUpdatePolicy() == UpdatePolicy.SMART_GET);

        // Initialize Overwrite Writable and Overwrite Checked Out combo boxes.
        overwriteWritableComboBox.setModel(new DefaultComboBoxModel<String>(overwriteWritableOptions));
        // indexOf finds where the stored policy sits in overwriteValues, and that position picks
        // the label with the same index; for example, a stored SKIP gives index 1, the second
        // localized label.
        overwriteWritableComboBox.setSelectedIndex(ArrayUtilities.indexOf(
                overwriteValues,
                getLatestParam.getOverwriteWritable()));

        // Both overwrite combos share overwriteValues, since each offers the same three
        // OverwritePolicy choices; only their label arrays differ.
        overwriteCheckedOutComboBox.setModel(new DefaultComboBoxModel<String>(overwriteCheckedOutOptions));
        overwriteCheckedOutComboBox.setSelectedIndex(ArrayUtilities.indexOf(
                overwriteValues,
                getLatestParam.getOverwriteCheckedOut()));
        // Delete settings come from their own command object, loaded from settings before its
        // override reserved policy is read.
        DeleteCommand deleteParam = DeleteCommand.create();
        deleteParam.initFromSettings();
        overrideReservedComboBox.setModel(new DefaultComboBoxModel<String>(OVERRIDE_RESERVED_OPTIONS));
        // Uses the public static option and value arrays, which stay parallel in the same Ask,
        // Skip, Override order.
        overrideReservedComboBox.setSelectedIndex(ArrayUtilities.indexOf(
                OVERRIDE_RESERVED_VALUES,
                deleteParam.getOverrideReservedPolicy()));

        // One file time combo serves two commands: it is loaded from the Get Latest value here,
        // but onOk saves it to both Get Latest and Undo Check Out.
        fileTimeComboBox.setModel(new DefaultComboBoxModel<String>(fileTimeOptions));
        fileTimeComboBox.setSelectedIndex(ArrayUtilities.indexOf(fileTimeValues, getLatestParam.getFileTimePolicy()));

        updatePolicyComboBox.setModel(new DefaultComboBoxModel<String>(updatePolicyOptions));
        updatePolicyComboBox.setSelectedIndex(ArrayUtilities.indexOf(
                updatePolicyValues,
                undoCheckoutParam.getUpdatePolicy()));

        // Initialize label sizes to accommodate longest string.
        JLabel[] labels = {
            overwriteWritableLabel,
            overwriteCheckedOutLabel,
            fileTimeLabel,
            updatePolicyLabel,
            overrideReservedLabel };

        // Starts at width 0 and height 0, so the loop below leaves the largest preferred width and
        // the largest preferred height among the five labels.
        Dimension labelSize = new Dimension(); // Initialized by 0s
        // The labels already carry their localized text from initComponents, so their preferred
        // sizes reflect the real strings. With widths 120, 150, 90, 110 and 140, labelSize.width
        // ends at 150.
        for (int i=0; i<labels.length; ++i)
        {
            final Dimension prefSize = labels[i].getPreferredSize();
            labelSize.width = Math.max(labelSize.width, prefSize.width);
            labelSize.height = Math.max(labelSize.height, prefSize.height);
        }

        // Giving every label the same preferred size makes the combos in separate titled panels
        // start at the same x position even though each panel has its own GridBagLayout.
        for (int i=0; i<labels.length; ++i)
        {
            labels[i].setPreferredSize(labelSize);
        }
    }

    /**
     * The JComboBox fields are raw types, so setModel with a generic DefaultComboBoxModel raises
     * unchecked warnings that this silences.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        // Every widget is created before any layout code runs, because later steps add them to
        // panels and set text on them.
        getLatestPanel = new JPanel();
        useSmartGetCheckBox = new JCheckBox();
        overwriteWritableComboBox = new JComboBox();
        overwriteCheckedOutComboBox = new JComboBox();
        overrideReservedComboBox = new JComboBox();
        overwriteWritableLabel = new JLabel();
        overwriteCheckedOutLabel = new JLabel();
        fileTimePanel = new JPanel();
        fileTimeLabel = new JLabel();
        fileTimeComboBox = new JComboBox();
        fileTimeInfoField = new JTextArea();
        undoCheckOutPanel = new JPanel();
        updatePolicyLabel = new JLabel();
        overrideReservedLabel = new JLabel();
        updatePolicyComboBox = new JComboBox();
        dialogSettingsPanel = new JPanel();
        restDialogsInfoField = new JTextArea();
        revertSettingsButton = new JButton();
 
        // The tab is a single column of titled panels: gridy 0 Get Latest, 1 Undo Check Out, 2
        // File Time, 3 Delete, 4 dialog settings. This grid order differs from the order in which
        // the panels are added below.
        setLayout(new GridBagLayout());
 
        // Non-opaque so the dialog background shows through; the same call is repeated on the
        // nested panels and widgets.
        setOpaque(false);
        getLatestPanel.setLayout(new GridBagLayout());
 
        getLatestPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.GetLatestPanel.Border.Label")));
        getLatestPanel.setOpaque(false);
        useSmartGetCheckBox.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.UseSmartGetCheckBox.Label"));
        useSmartGetCheckBox.setOpaque(false);
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();

        // REMAINDER lets the check box take the whole first row above the label and combo columns;
        // fill NONE with anchor WEST keeps it at its natural size on the left.
        gridBagConstraints_1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_1.fill = GridBagConstraints.NONE;
        gridBagConstraints_1.anchor = GridBagConstraints.WEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        getLatestPanel.add(useSmartGetCheckBox, gridBagConstraints_1);
 
        overwriteWritableComboBox.setOpaque(false);
        gridBagConstraints_1 = new GridBagConstraints();

        // Combos sit in column 1 of rows 1 and 2 and stretch horizontally, while their labels sit
        // in column 0 of the same rows.
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        getLatestPanel.add(overwriteWritableComboBox, gridBagConstraints_1);
 
        overwriteCheckedOutComboBox.setOpaque(false);
        gridBagConstraints_1 = new GridBagConstraints();

        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        getLatestPanel.add(overwriteCheckedOutComboBox, gridBagConstraints_1);
 
        overwriteWritableLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteWritable.Label"));
        gridBagConstraints_1 = new GridBagConstraints();

        // Anchored west so the label text lines up on the left edge of column 0.
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.anchor = GridBagConstraints.WEST;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        getLatestPanel.add(overwriteWritableLabel, gridBagConstraints_1);
 
        overwriteCheckedOutLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverwriteCheckedOut.Label"));
        gridBagConstraints_1 = new GridBagConstraints();

        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 2;
        gridBagConstraints_1.anchor = GridBagConstraints.WEST;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        getLatestPanel.add(overwriteCheckedOutLabel, gridBagConstraints_1);
 
        // A top-level panel in row 0 stretches across the tab's width, and NORTH anchoring keeps
        // it at the top of its cell.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(getLatestPanel, gridBagConstraints);
 
        fileTimePanel.setLayout(new GridBagLayout());
 
        fileTimePanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimePanel.Border.Label")));
        fileTimePanel.setOpaque(false);
        // Read-only, word-wrapped and transparent, so the text area reads as a multi-line label
        // that reflows with the panel width.
        fileTimeInfoField.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimeInfoField.Text"));
        fileTimeInfoField.setEditable(false);
        fileTimeInfoField.setFont(UIManager.getFont("InfoTextField.font"));
        fileTimeInfoField.setLineWrap(true);
        fileTimeInfoField.setWrapStyleWord(true);
        fileTimeInfoField.setOpaque(false);
        gridBagConstraints_1 = new GridBagConstraints();

        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_1.anchor = GridBagConstraints.WEST;
        // The larger bottom inset of 8 puts extra space between the explanation and the label and
        // combo row below it.
        gridBagConstraints_1.insets = new Insets(4, 4, 8, 4);
        gridBagConstraints_1.weightx = 1.0;
        fileTimePanel.add(fileTimeInfoField, gridBagConstraints_1);
 
        fileTimeLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.FileTimePolicy.Label"));
        gridBagConstraints_1 = new GridBagConstraints();

        // RELATIVE makes the label the next-to-last cell of its row; the combo added next with
        // REMAINDER closes that row.
        gridBagConstraints_1.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        fileTimePanel.add(fileTimeLabel, gridBagConstraints_1);
 
        fileTimeComboBox.setOpaque(false);
        gridBagConstraints_1 = new GridBagConstraints();

        gridBagConstraints_1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        fileTimePanel.add(fileTimeComboBox, gridBagConstraints_1);
 
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        // Row 2 places the file time group below the undo checkout group (row 1), even though it
        // is added to the tab first.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(fileTimePanel, gridBagConstraints);
 
        undoCheckOutPanel.setLayout(new GridBagLayout());
 
        undoCheckOutPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.UndoCheckOutPanel.Border.Label")));
        undoCheckOutPanel.setOpaque(false);
        updatePolicyLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.UpdatePolicy.Label"));
        // Default constraints use relative placement, so the label and the combo added after it
        // fall into one row, with the combo taking the extra width.
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();

        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        undoCheckOutPanel.add(updatePolicyLabel, gridBagConstraints_2);
 
        updatePolicyComboBox.setOpaque(false);
        gridBagConstraints_2 = new GridBagConstraints();

        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        undoCheckOutPanel.add(updatePolicyComboBox, gridBagConstraints_2);
 
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(undoCheckOutPanel, gridBagConstraints);

        // Panel with Delete command settings.
        final JPanel deleteCommandPanel = new JPanel(new GridBagLayout());
        deleteCommandPanel.setBorder(
                new TitledBorder(GuiLocalization.getInstance()
                        .getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.Delete.Border.Label")));
        deleteCommandPanel.setOpaque(false);

        overrideReservedLabel.setText(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverrideReserved.Label"));

        gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        deleteCommandPanel.add(overrideReservedLabel, gridBagConstraints_2);

        // The combo stretches and takes the row's extra width through weightx 1.0, while the label
        // stays at the preferred size set in the constructor.
        overrideReservedComboBox.setOpaque(false);
        gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        deleteCommandPanel.add(overrideReservedComboBox, gridBagConstraints_2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 3 puts the delete group between the file time group and the dialog settings group.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(deleteCommandPanel, gridBagConstraints);

        dialogSettingsPanel.setLayout(new GridBagLayout());
 
        dialogSettingsPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.DialogSettingsPanel.Border.Label")));
        dialogSettingsPanel.setOpaque(false);
        restDialogsInfoField.setEditable(false);
        // Uses the same UIManager font key as the file time explanation, so both info texts look
        // alike.
        restDialogsInfoField.setFont(UIManager.getFont("InfoTextField.font"));
        restDialogsInfoField.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.DialogSettingsPanel.RevertSettingsLabel.Label"));
        restDialogsInfoField.setWrapStyleWord(true);
        restDialogsInfoField.setOpaque(false);
        gridBagConstraints_2 = new GridBagConstraints();

        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.weightx = 1.0;
        dialogSettingsPanel.add(restDialogsInfoField, gridBagConstraints_2);
 
        revertSettingsButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.DialogSettingsPanel.RevertSettingsButton.Label"));
        revertSettingsButton.setOpaque(false);
        // The anonymous listener only forwards the event to revertSettingsAction.
        revertSettingsButton.addActionListener(new ActionListener()
          {
              public void actionPerformed(ActionEvent evt)
              {
                  revertSettingsAction(evt);
              }
          });
        gridBagConstraints_2 = new GridBagConstraints();

        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 1;
        gridBagConstraints_2.anchor = GridBagConstraints.WEST;
        gridBagConstraints_2.weightx = 1.0;
        // weighty 1.0 hands the panel's extra vertical space to the button row, keeping the info
        // text at the top.
        gridBagConstraints_2.weighty = 1.0;
        gridBagConstraints_2.insets = new Insets(4, 4, 4, 4);
        dialogSettingsPanel.add(revertSettingsButton, gridBagConstraints_2);
 
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The last row takes weighty 1.0, so leftover height in the tab goes here and, with
        // NORTHWEST anchoring, the groups above stay packed at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(dialogSettingsPanel, gridBagConstraints);
 
    }


    /**
     * Acts at once on click; onCancel does not undo this, because it writes nothing back.
     */
    private void revertSettingsAction(ActionEvent evt)
    {
        // Delegates the reset to HiddenDialogUtilities; the event argument is not used.
        HiddenDialogUtilities.resetAllHiddenDialogs();
    }


    /**
     * @name Implementation of SettingsTab functions
     * @{
     */

    @Override
    public boolean onOk(JDialog dialog)
    {
        // Get latest version parameters. = update policy, overwrite writable, overwrite checked out, and file time policy.
        GetLatestVersionCommand getLatestParam = GetLatestVersionCommand.create();
        // Loads stored values first, so writeToSettings below saves the four fields changed here
        // on top of what was read.
        getLatestParam.initFromSettings();
        // The check box can express only two policies. A stored policy other than SMART_GET shows
        // as unchecked and is saved as CHECK_FOR_UPDATE after OK.
        getLatestParam.setUpdatePolicy( useSmartGetCheckBox.isSelected()? UpdatePolicy.SMART_GET : UpdatePolicy.CHECK_FOR_UPDATE);
        // Each selected index serves directly as an array position, so the option and value arrays
        // must keep the same order and length, and each combo needs a selection, because
        // getSelectedIndex returns -1 when none exists.
        getLatestParam.setOverwriteCheckedOut(overwriteValues[overwriteCheckedOutComboBox.getSelectedIndex()]);
        getLatestParam.setOverwriteWritable(overwriteValues[overwriteWritableComboBox.getSelectedIndex()]);
        getLatestParam.setFileTimePolicy(fileTimeValues[fileTimeComboBox.getSelectedIndex()]);

        // Persists the Get Latest settings before the other two commands are written.
        getLatestParam.writeToSettings();
        
        UndoCheckOutCommand undoCheckOutParam = UndoCheckOutCommand.create();
        // The same file time selection used for Get Latest is also saved for Undo Check Out, so
        // one combo governs both commands.
        undoCheckOutParam.setUpdatePolicy(updatePolicyValues[updatePolicyComboBox.getSelectedIndex()]);
        undoCheckOutParam.setFileTimePolicy(fileTimeValues[fileTimeComboBox.getSelectedIndex()]);
        undoCheckOutParam.writeToSettings();

        // Set up Override Reserved policy for deletion command.
        final DeleteCommand deleteCommand = DeleteCommand.create();
        // Delete follows the same pattern as Get Latest: load stored values, change only the
        // override reserved policy, then write.
        deleteCommand.initFromSettings();
        deleteCommand.setOverrideReservedPolicy(
                OVERRIDE_RESERVED_VALUES[overrideReservedComboBox.getSelectedIndex()]);
        deleteCommand.writeToSettings();

        // Returns true unconditionally once all three commands are written; this tab performs no
        // validation that could reject OK.
        return true;
    }

    @Override
    public boolean onCancel(JDialog dialog)
    {
        // Nothing needs undoing, because widget values reach settings only in onOk; returns true
        // unconditionally.
        return true;
    }

    @Override
    public String getTitle()
    {
        // The tab title comes from the localization bundle, like every other visible string here.
        return GuiLocalization.getInstance().getString(
            "net.lorrerel.GUI.SettingsDialog.OperationsPanel.Name");
    }
    /** @} */
}
