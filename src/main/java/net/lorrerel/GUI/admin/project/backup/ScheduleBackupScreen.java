/*
 * Builds a Swing administration screen for one project's backups, with three parts: buttons that
 * start a backup at once, an optional backup history table with a health label, and a settings
 * form. The form covers the complete schedule, the fast (incremental or differential) schedule,
 * the number of versions to keep and the target location. When updateView receives a project, it
 * resets the form and starts workers that fetch the history and the current BackupSchedule; the
 * schedule worker's finished step pushes the values into the controls through updateUI. Edits flow
 * through two shared item listeners into setBackupEnabled and setApplyEnabled, which keep enabled
 * states and the Save button in step. Save validates, builds a BackupSchedule from every panel and
 * sends it in a worker, while projectNode is shared between updateView and the workers under
 * projectNodeLock.
 */
package net.lorrerel.GUI.admin.project.backup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.project.ScheduleBackupMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.admin.util.HourSpinner;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.AbServerNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.BackupSchedule;
import net.lorrerel.JXDK.commands.BackupType;
import net.lorrerel.JXDK.commands.DaySchedule;
import net.lorrerel.JXDK.commands.DoBackupNowCommand;
import net.lorrerel.JXDK.commands.GetBackupScheduleCommand;
import net.lorrerel.JXDK.commands.SetBackupScheduleCommand;
import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.JXDK.commands.TimeSchedule;
import net.lorrerel.JXDK.commands.backup.BackupHistoryItem;
import net.lorrerel.JXDK.commands.backup.GetBackupHistoryCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.l10n.Localizations;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Overrides the AbstractProjectScreen hooks useDefaultProject, open, updateView and removeNotify;
 * everything else in the class is private wiring for those entry points and the Save and trigger
 * buttons.
 */
public class ScheduleBackupScreen extends AbstractProjectScreen {

	/**
	 * validateCustomLocationPath applies this expression with Pattern.matches, which requires the
	 * whole custom path text to match, so a match on only part of the string does not pass.
	 */
	private static final String BACKUP_LOCATION_PATH_REGEX_PATTERN = "((\\\\\\\\\\?\\\\)?([a-zA-Z]:\\\\)|(\\\\\\\\\\?\\\\UNC\\\\|\\\\\\\\)([ a-zA-Z0-9\\-_.$]+\\\\?))((?:[^\\\\/:*?\"<>|\\r\\n]+\\\\)*)([^\\\\/:*?\"<>|\\r\\n]*)";

	/**
	 * Supplies the display name and large icon passed to every AdminSwingWorker this screen
	 * starts.
	 */
	private ScheduleBackupMenuItem menuItem;

	/**
	 * Created only when the model reports USER_TREE_VALIDATION_CAPABLE; otherwise it stays null,
	 * and updateBackupState, initComponents and removeNotify each check for that before using it.
	 */
	private BackupStatePanel backupStatePanel;

	private JPanel backupTriggerPanel;
	/**
	 * Null unless the same capability holds; updateBackupHistory and updateBackupHistoryUI return
	 * at once when it is null, and it is the component handed to the history and state workers.
	 */
	private JPanel backupHistoryPanel;
	/**
	 * Handed to the load, save and trigger workers as their component.
	 */
	private JPanel backupSchedulePanel;

	/**
	 * The label and table exist only when the history panel is built, and they are reached only
	 * after the null check on backupHistoryPanel.
	 */
	private JLabel backupHistoryHealthLabel;
	private JTable backupHistoryTable;

	/**
	 * Holds the history rows newest first; see BackupHistoryTableModel.setBackupHistory for the
	 * reversal.
	 */
	private BackupHistoryTableModel backupHistoryTableModel;

	/**
	 * Set by GetBackupSchedule from the project's DO_BACKUP_NOW_CAPABLE capability. It gates the
	 * trigger-now action, the incremental/differential radios, and whether setBackupSchedule sends
	 * an incremental type at all. It is false until that worker has run for a project.
	 */
	private boolean doBackupNowEnabled;

	/**
	 * Switches the complete schedule on and off. initComponents disables it, and only updateUI
	 * enables it once a schedule has loaded.
	 */
	private JCheckBox completeBackupEnabledCheckBox;

	/**
	 * A JCheckBox, not a radio button; it switches the fast schedule on and off, and the two
	 * radios below choose incremental or differential while it is selected.
	 */
	private JCheckBox fastBackupEnabledRadio;
	private JRadioButton settingIncrementalBackupRadio;
	private JRadioButton settingDifferentialBackupRadio;

	/**
	 * Whether the server should skip a backup when nothing changed; it is sent as the
	 * only-if-modified flag and is one of the shared controls in mEnableList.
	 */
	private JCheckBox backupOnlyIfModifiedCheckBox;
	private JSpinner customVersionSpinner;

	/**
	 * Default and custom target locations share this group, so exactly one can be selected once
	 * either has been chosen.
	 */
	private ButtonGroup mUNCGroup;
	private JRadioButton mDefaultUNC;
	/**
	 * Read-only; shows the default target path that GetBackupSchedule fetched from
	 * BackupSchedule.getDefaultTargetPath.
	 */
	private JTextField mDefaultUNCPath;
	private JRadioButton mCustomUNC;
	/**
	 * Gaining focus selects mCustomUNC, and every text change reruns setApplyEnabled.
	 */
	private JTextField mCustomUNCPath;
	private JButton mBrowse;

	/**
	 * Each schedule has a day panel and a time panel. The complete pair follows
	 * completeBackupEnabledCheckBox and the incremental pair follows fastBackupEnabledRadio,
	 * through checkCompleteBackupEnabled and checkIncrementalBackupEnabled.
	 */
	private FrequencyPanel completeBackupFrequencyPanel;
	private TimePanel completeBackupTimePanel;

	private FrequencyPanel incrementalBackupFrequencyPanel;
	private TimePanel incrementalBackupTimePanel;

	private JButton saveButton;

	/**
	 * Controls shared by both schedules: only-if-modified, the version label and spinner, both
	 * location radios and the custom path field. setBackupEnabled enables them whenever either
	 * schedule is on. The list must exist before createGenericPanel and createLocationPanel add to
	 * it, which is why initComponents creates it first.
	 */
	private List<Component> mEnableList;

	/**
	 * Attached to the frequency and time radios of all four panels, so any choice there recomputes
	 * enabled states; the argument passed is whether either schedule check box is selected.
	 */
	private ItemListener radioItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			setBackupEnabled(completeBackupEnabledCheckBox.isSelected()
					|| fastBackupEnabledRadio.isSelected());
		}
	};

	/**
	 * Attached to many controls, including ones inside the frequency and time panels and the two
	 * enable check boxes, so each edit re-validates the form and toggles the Save button.
	 */
	private ItemListener applyItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			setApplyEnabled();
		}
	};

	/**
	 * The project being edited; updateView writes it and the workers read it, both inside
	 * projectNodeLock, so a worker never sees the node change halfway through its commands.
	 */
	private ProjectNode projectNode = null;
	private Object projectNodeLock = new Object();

	/**
	 * Built during field initialization, while doBackupNowEnabled still holds its default false,
	 * so the action starts disabled until updateUI enables it.
	 */
	private final TriggerBackupNowAction triggerBackupNowAction = new TriggerBackupNowAction();

	/**
	 * Shows validation messages in a balloon next to the offending component; setApplyEnabled and
	 * validateBeforeApply clear it with reset before checking again.
	 */
	private BalloonTipBasedFeedbackController<ValidationFeedbackObject> balloonTipBasedFeedbackController;

	/**
	 * The feedback controller is assigned before initComponents wires the listeners that reach
	 * setApplyEnabled and validateBeforeApply, both of which call reset on it.
	 */
	public ScheduleBackupScreen(ScheduleBackupMenuItem menuItem) {
		this.menuItem = menuItem;
		this.balloonTipBasedFeedbackController = new BalloonTipBasedFeedbackController<ValidationFeedbackObject>(this,
				new BalloonTipController(this));

		initComponents();
	}

	/**
	 * Builds the trigger panel, then the state and history panels only when the capability holds,
	 * then the settings form. completeBackupEnabledCheckBox, fastBackupEnabledRadio and the four
	 * schedule panels must all exist before setBackupEnabled(false) runs, because it reads every
	 * one of them. The result is a scroll pane over the stacked panels with the Save bar at the
	 * bottom, and the state panel goes in the header.
	 */
	private void initComponents() {
		mEnableList = new ArrayList<Component>();

		// Create all panels

		backupTriggerPanel = createTriggerButtonPanel();

		if (AdministrationModel.getInstance().hasCapability(CapabilityType.USER_TREE_VALIDATION_CAPABLE)) {
			backupStatePanel = new BackupStatePanel(this);
			backupHistoryPanel = createBackupHistoryPanel();
		}

		backupSchedulePanel = createBackUpSettingPane();

		// Stays disabled until a schedule has been loaded; updateUI enables it, and
		// GetBackupSchedule disables it again when no schedule came back.
		completeBackupEnabledCheckBox.setEnabled(false);

		// Both enable check boxes are still unselected here, so all shared controls and both
		// schedules' day and time controls start disabled.
		setBackupEnabled(false);
		
		// Compose panels together

		JPanel contentPanel = new JPanel();

		contentPanel.setLayout(new BorderLayout());

		JPanel backupPanel = new JPanel();

		backupPanel.setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();
        gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = STANDARD_COMPONENT_INSET;
		gc.weightx = 1.0;
		backupPanel.add(backupTriggerPanel, gc);

		gc = new GridBagConstraints();
		gc.insets = STANDARD_COMPONENT_INSET;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weighty = 1.0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		backupPanel.add(new JSeparator(), gc);
		
		if (backupHistoryPanel != null) {
			gc = new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.fill = GridBagConstraints.BOTH;
			gc.anchor = GridBagConstraints.NORTH;
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.weightx = 1.0;
			backupPanel.add(backupHistoryPanel, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.weighty = 1.0;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			backupPanel.add(new JSeparator(), gc);
		}

		gc = new GridBagConstraints();
        gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = STANDARD_COMPONENT_INSET;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		
		backupPanel.add(backupSchedulePanel, gc);

		// A unit increment of 20 makes each arrow or wheel step scroll the form by 20 pixels.
		JScrollPane scrollPane = new JScrollPane(backupPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPanel.add(scrollPane, BorderLayout.CENTER);

		contentPanel.add(createBackupButtonPanel(), BorderLayout.SOUTH);
		
		setView(contentPanel);
		

		// Without the capability the screen shows no header view.
		if (backupStatePanel != null) {
			setHeaderView(backupStatePanel);
		}
	}

	/**
	 * Stacks a group header, the health label row and a scrolling table. The model and the column
	 * model are built from one TableColumnInfo list, so column i and model index i describe the
	 * same field.
	 */
	private JPanel createBackupHistoryPanel() {
		JPanel history = new JPanel();
		history.setLayout(new GridBagLayout());

		GridBagConstraints gbc = getGroupHeaderGridBagConstraints();

		JLabel headerLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHeaderLabel.text"));
		history.add(headerLabel, gbc);

		JPanel backupResultPanel = new JPanel();
		backupResultPanel.setLayout(new GridBagLayout());
		
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		history.add(backupResultPanel, gbc);
		
		backupHistoryHealthLabel = new JLabel();
		backupHistoryHealthLabel.setIcon(AdminResources.getIcon("admin.ICON_BACKUP_HISTORY_UNKNOWN"));
		backupHistoryHealthLabel.setText("");
		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		backupResultPanel.add(backupHistoryHealthLabel, gbc);
		
		JPanel backupHistoryTablePanel = new JPanel();
		backupHistoryTablePanel.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		history.add(backupHistoryTablePanel, gbc);

		List<TableColumnInfo> columnInfos = createBackupHistoryTableColumnInfos();

		backupHistoryTableModel = new BackupHistoryTableModel(columnInfos);
		backupHistoryTable = new JTable();
		backupHistoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Auto creation is switched off before the model is set; otherwise setModel would rebuild
		// the columns from the model and the custom renderers and widths would be lost.
		backupHistoryTable.setAutoCreateColumnsFromModel(false);
		backupHistoryTable.setModel(backupHistoryTableModel);
		backupHistoryTable.setColumnModel(createBackupHistoryTableColumnModel(columnInfos));
		// Once the custom widths are installed, AUTO_RESIZE_ALL_COLUMNS spreads any width change
		// across every column.
		backupHistoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		backupHistoryTable.doLayout();
		JScrollPane scrollPane = new JScrollPane(backupHistoryTable);
		
		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Gives the table viewport a preferred size of 200 by 120 pixels, which the BOTH fill and
		// the weights can then stretch.
		scrollPane.setPreferredSize(new Dimension(200, 120));
		backupHistoryTablePanel.add(scrollPane, gbc);
		
		return history;
	}

	/**
	 * Lays out, top to bottom: general options, location, the fast section with its frequency and
	 * time panels, then the complete section with its own pair. The frequency and time panels are
	 * indented 35 pixels on the left by indentionInsets. The four panel fields and both enable
	 * check boxes are assigned here, and setBackupEnabled depends on all of them.
	 */
	private JPanel createBackUpSettingPane() {
		JPanel settings = new JPanel();
		settings.setLayout(new GridBagLayout());

		final Insets indentionInsets = new Insets(0, 35, 0, 0);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;
		settings.add(createGenericPanel(), gc);

		gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;
		settings.add(createLocationPanel(), gc);

		gc = getGroupHeaderGridBagConstraints();
		JLabel headerLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerIncrementalBackupStatusText"));
		settings.add(headerLabel, gc);

		// gridwidth is first set to RELATIVE and then overwritten with REMAINDER, so the row ends
		// after the component added next.
		gc.insets = STANDARD_COMPONENT_INSET;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.gridwidth = GridBagConstraints.REMAINDER;

		ButtonGroup fastBackupButtonGroup = new ButtonGroup();
		JPanel fastBackupSettingsParentPanel = new JPanel(new BorderLayout());
		// One row of four equal cells; the label and the two radios fill three of them.
		JPanel fastBackupSettingsPanel = new JPanel(new GridLayout(1, 4));
		
		fastBackupEnabledRadio = new JCheckBox(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.incrementalBackupEnabledCheckboxText"));
		settingIncrementalBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.incrementalBackupText"));
		settingDifferentialBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.differentialBackupText"));
		fastBackupButtonGroup.add(settingIncrementalBackupRadio);
		fastBackupButtonGroup.add(settingDifferentialBackupRadio);
		
		fastBackupSettingsParentPanel.add(fastBackupEnabledRadio, BorderLayout.NORTH);
		fastBackupSettingsPanel.add(new JLabel(" " + AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.fastBackupSettingsLabel")));
		fastBackupSettingsPanel.add(settingIncrementalBackupRadio);
		fastBackupSettingsPanel.add(settingDifferentialBackupRadio);
		fastBackupSettingsParentPanel.add(fastBackupSettingsPanel);
		
		// Selecting the fast box enables the shared controls and the two type radios. Deselecting
		// passes false, but setBackupEnabled still keeps the shared controls on while the complete
		// box is selected.
		fastBackupEnabledRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				boolean enabled = evt.getStateChange() == ItemEvent.SELECTED;
				setBackupEnabled(enabled);
				settingIncrementalBackupRadio.setEnabled(enabled);
				settingDifferentialBackupRadio.setEnabled(enabled);
			}
		});
		// Also re-evaluates Save on each toggle of the fast box.
		fastBackupEnabledRadio.addItemListener(applyItemListener);
		
		settings.add(fastBackupSettingsParentPanel, gc);

		gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = indentionInsets;
		gc.weightx = 1.0;
		// Created with dailyDefault true, so an incremental schedule of none of the known kinds
		// shows Daily.
		incrementalBackupFrequencyPanel = createIncrementalFrequencyPanel();
		settings.add(incrementalBackupFrequencyPanel, gc);

		gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = indentionInsets;
		gc.weightx = 1.0;
		incrementalBackupTimePanel = createIncrementalBackupTimePanel();
		settings.add(incrementalBackupTimePanel, gc);

		gc = getGroupHeaderGridBagConstraints();
		JLabel headerCompleteLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupStatusText"));
		settings.add(headerCompleteLabel, gc);

		gc.insets = STANDARD_COMPONENT_INSET;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		completeBackupEnabledCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupEnabledCheckboxText"));
		settings.add(completeBackupEnabledCheckBox, gc);

		// This listener passes only the new state, but setBackupEnabled ORs in both check boxes
		// anyway, so the shared controls stay on while the fast box is selected.
		completeBackupEnabledCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				setBackupEnabled(evt.getStateChange() == ItemEvent.SELECTED);
			}
		});

		completeBackupEnabledCheckBox.addItemListener(applyItemListener);

		gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = indentionInsets;
		gc.weightx = 1.0;
		
		// Created with dailyDefault false, so a complete schedule of none of the known kinds
		// selects On these days.
		completeBackupFrequencyPanel = createCompleteFrequencyPanel();
		settings.add(completeBackupFrequencyPanel, gc);

		gc = new GridBagConstraints();
        gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = indentionInsets;
		gc.weightx = 1.0;

		completeBackupTimePanel = createBackupTimePanel();
		settings.add(completeBackupTimePanel, gc);
		return settings;
	}

	/**
	 * Holds two buttons. One starts a complete backup of the central project through
	 * triggerCCSBackup; the other runs triggerBackupNowAction for the current project. The first
	 * is disabled when isInternalDataAvailable returns false.
	 */
	private JPanel createTriggerButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = getGroupHeaderGridBagConstraints();

		JLabel headerLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupTriggerHeaderLabel.text"));
		panel.add(headerLabel, gbc);

		JPanel buttonPanel = new JPanel();
		SizedButtonFactory buttonFactory = new SizedButtonFactory();

		JButton triggerCCSButton = buttonFactory.createButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerCCSButtonText"));
		buttonPanel.add(triggerCCSButton);
		// triggerCCSBackup only starts a worker, so this message follows the start of the request;
		// the worker shows its own started message from finished when isCurrentWorker holds.
		triggerCCSButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				triggerCCSBackup();
				ShowMessageDialogInvoker.handleSuccess(ScheduleBackupScreen.this, AdminLocalization.getInstance()
						.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerCCSSuccessMessage"));
			}
		});

		// Evaluated once, while the panel is built.
		if (!isInternalDataAvailable())
			triggerCCSButton.setEnabled(false);

		JButton triggerNowButton = buttonFactory.createButton(triggerBackupNowAction);
		buttonPanel.add(triggerNowButton);

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(buttonPanel, gbc);

		return panel;
	}

	/**
	 * Bottom bar with a separator and the Save button, whose click runs setBackupSchedule.
	 * saveButton is assigned here and toggled afterwards by setApplyEnabled.
	 */
	private JPanel createBackupButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(4, 4, 4, 4);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new JSeparator(), gc);

		JPanel buttonPanel = new JPanel();
		
		SizedButtonFactory buttonFactory = new SizedButtonFactory();
		saveButton = buttonFactory.createButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.saveButtonText"));
		saveButton.setToolTipText(AdminLocalization.getInstance().getString(
		"net.lorrerel.GUI.admin.saveButtonToolTip"));

		buttonPanel.add(saveButton);

		panel.add(buttonPanel, gc);

		saveButton.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				setBackupSchedule();
			}
		});

		return panel;
	}

	/**
	 * Builds the only-if-modified check box and the retention spinner and registers them, together
	 * with the spinner's label, in mEnableList so they follow the overall enable state.
	 */
	private JPanel createGenericPanel() {
		JPanel genericSettings = new JPanel();
		genericSettings.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// The fresh constraints object made on the line above is replaced at once by the header
		// constraints.
		gbc = getGroupHeaderGridBagConstraints();

		JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupInfoText"));
		genericSettings.add(itemLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		backupOnlyIfModifiedCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupOnlyIfModifiedCheckboxText"));
		genericSettings.add(backupOnlyIfModifiedCheckBox, gbc);
		mEnableList.add(backupOnlyIfModifiedCheckBox);

		JPanel numberOfVersionPanel = new JPanel();

		numberOfVersionPanel.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = STANDARD_COMPONENT_INSET;
		itemLabel = new JLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.numberOfVersionsToKeepLabelText"));
		numberOfVersionPanel.add(itemLabel, gbc);
		mEnableList.add(itemLabel);

		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;

		// Default 20 versions, range 1 to 100, step 1; resetControls restores the same 20.
		SpinnerNumberModel customVersionModel = new SpinnerNumberModel(20, 1, 100, 1);

		customVersionSpinner = new JSpinner(customVersionModel);
		// The custom editor makes the text read-only, so the count changes only through the arrows
		// and stays within 1 to 100.
		customVersionSpinner.setEditor(new BackupNumberEditor(customVersionSpinner));
		numberOfVersionPanel.add(customVersionSpinner, gbc);

		mEnableList.add(customVersionSpinner);

		gbc = new GridBagConstraints();
		// Only the left and bottom insets are copied from the standard inset; top and right stay
		// 0.
		gbc.insets.left = STANDARD_COMPONENT_INSET.left;
		gbc.insets.bottom = STANDARD_COMPONENT_INSET.bottom;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weightx = 1.0;
		genericSettings.add(numberOfVersionPanel, gbc);

		return genericSettings;
	}

	/**
	 * A small grid: column 1 holds the default and custom radios, column 2 the read-only default
	 * path and the custom path field. Both radios and the custom path field are in mEnableList;
	 * the default path field is not.
	 */
	private JPanel createLocationPanel() {
		JPanel locationPanel = new JPanel();
		locationPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = getGroupHeaderGridBagConstraints();

		JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupLocationText"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		locationPanel.add(itemLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		mDefaultUNC = new JRadioButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.defaultUNCRadioButtonText"));
		locationPanel.add(mDefaultUNC, gbc);
		mEnableList.add(mDefaultUNC);

		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 2;
		mCustomUNC = new JRadioButton(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.customUNCRadioButtonText"));
		locationPanel.add(mCustomUNC, gbc);
		mEnableList.add(mCustomUNC);
		// Only the custom radio has applyItemListener. Selecting the default radio deselects the
		// custom one through the group, which fires the same listener, so Save is re-checked in
		// both directions.
		mCustomUNC.addItemListener(applyItemListener);

		mUNCGroup = new ButtonGroup();
		mUNCGroup.add(mCustomUNC);
		mUNCGroup.add(mDefaultUNC);

		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		mDefaultUNCPath = new JTextField("");
		mDefaultUNCPath.setEditable(false);
		locationPanel.add(mDefaultUNCPath, gbc);

		JPanel customPanel = new JPanel();
		customPanel.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		mCustomUNCPath = new JTextField();

		// Clicking into the custom path field selects the custom option, so a typed path is the
		// one that will be sent.
		mCustomUNCPath.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				mCustomUNC.setSelected(true);
			}
		});

		// Every insert, removal or attribute change reruns setApplyEnabled, so emptying the custom
		// path disables Save immediately.
		mCustomUNCPath.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setApplyEnabled();
			}

			public void removeUpdate(DocumentEvent e) {
				setApplyEnabled();
			}

			public void changedUpdate(DocumentEvent e) {
				setApplyEnabled();
			}
		});

		customPanel.add(mCustomUNCPath, gbc);
		mEnableList.add(mCustomUNCPath);

		// The first constraints object here is discarded; the custom panel is placed with the
		// second one, in column 2 of row 2.
		gbc = new GridBagConstraints();
		gbc.insets = STANDARD_COMPONENT_INSET;
		gbc.anchor = GridBagConstraints.WEST;

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		locationPanel.add(customPanel, gbc);

		return locationPanel;
	}

	/**
	 * Passes false for dailyDefault; see FrequencyPanel.updateUI for where that matters.
	 */
	private FrequencyPanel createCompleteFrequencyPanel() {
		return new FrequencyPanel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupFrequencyText"), applyItemListener,
				radioItemListener, false);
	}

	/**
	 * Passes true for dailyDefault, so the incremental panel falls back to Daily.
	 */
	private FrequencyPanel createIncrementalFrequencyPanel() {
		return new FrequencyPanel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerIncrementalBackupFrequencyText"), applyItemListener,
				radioItemListener, true);
	}

	private TimePanel createBackupTimePanel() {
		return createTimePanel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupTimeText"));
	}

	private TimePanel createIncrementalBackupTimePanel() {
		return createTimePanel(AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerIncrementalBackupTimeText"));
	}

	/**
	 * Both time panels share this screen's two listeners, so their edits reach setApplyEnabled and
	 * setBackupEnabled.
	 */
	private TimePanel createTimePanel(String headerText) {
		return new TimePanel(headerText, applyItemListener, radioItemListener);
	}

	/**
	 * The argument is ORed with the current state of both enable boxes, so passing false disables
	 * the shared controls only when neither schedule is on. Example: complete off, fast on, called
	 * with false gives othersEnabled true, so the shared controls stay enabled. The two check
	 * calls then enable each schedule's own panels from its own box, whatever the argument was.
	 */
	private void setBackupEnabled(boolean enabled) {
		boolean othersEnabled = enabled || fastBackupEnabledRadio.isSelected() || completeBackupEnabledCheckBox.isSelected();

		for (Iterator<Component> ite = mEnableList.iterator(); ite.hasNext();) {
			Component component = ite.next();
			component.setEnabled(othersEnabled);
		}
		
		checkCompleteBackupEnabled();
		checkIncrementalBackupEnabled();
	}

	/**
	 * The day checks and time controls follow the fast box; FrequencyPanel.setEnabled and
	 * TimePanel.enableBackupTime then narrow this down to the controls of the selected option.
	 */
	private void checkIncrementalBackupEnabled() {
		incrementalBackupFrequencyPanel.setEnabled(fastBackupEnabledRadio.isSelected());
		incrementalBackupTimePanel.enableBackupTime(fastBackupEnabledRadio.isSelected());
	}

	private void checkCompleteBackupEnabled() {
		completeBackupFrequencyPanel.setEnabled(completeBackupEnabledCheckBox.isSelected());
		completeBackupTimePanel.enableBackupTime(completeBackupEnabledCheckBox.isSelected());
	}

	/**
	 * Decides whether Save is clickable. If the complete box is off and the fast box on, Save is
	 * enabled at once and no panel is checked. Otherwise the checks are chained: each panel's
	 * setApplyEnabled can only lower its input to false. Example: complete on, Monthly with the
	 * placeholder at index 0 gives false, and the && short-circuits so no later panel is asked.
	 * Both time panels are checked whether or not their schedule is on, and an empty custom path
	 * with the custom radio selected also disables Save.
	 */
	private void setApplyEnabled() {
		balloonTipBasedFeedbackController.reset();

		if (!completeBackupEnabledCheckBox.isSelected() && fastBackupEnabledRadio.isSelected()) {
			saveButton.setEnabled(true);
			return;
		}
		
		boolean isOk = true;

		// The complete frequency panel counts only while its check box is selected; otherwise isOk
		// stays true.
		isOk = completeBackupEnabledCheckBox.isSelected() ?
			completeBackupFrequencyPanel.setApplyEnabled(isOk) : isOk;         
		// The incremental frequency panel is checked only when fast backup is selected.
		isOk = isOk && (fastBackupEnabledRadio.isSelected() ? 
			incrementalBackupFrequencyPanel.setApplyEnabled(isOk) : isOk);
		isOk = isOk && completeBackupTimePanel.setApplyEnabled(isOk);
		isOk = isOk && incrementalBackupTimePanel.setApplyEnabled(isOk);

		// Only emptiness is checked here; the path pattern is checked on Save by
		// validateBeforeApply.
		if (mCustomUNC.isSelected() && (mCustomUNCPath.getText() == null || mCustomUNCPath.getText().equals(""))) {
			isOk = false;
		}
		saveButton.setEnabled(isOk);
	}

	/**
	 * Runs on Save. When the custom radio is selected, an empty path or one that fails the pattern
	 * shows a balloon on the path field and returns false, which stops setBackupSchedule; the
	 * default location always passes.
	 */
	private boolean validateBeforeApply() {
		balloonTipBasedFeedbackController.reset();

		if (mCustomUNC.isSelected()
				&& (mCustomUNCPath.getText() == null || mCustomUNCPath.getText().equals("") || !validateCustomLocationPath(mCustomUNCPath
						.getText()))) {
			balloonTipBasedFeedbackController
					.feedback(new ValidationFeedbackObject(
							mCustomUNCPath,
							AdminLocalization.getInstance()
									.getString(
											"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.invalidCustomLocationValidationErrorMessage")));
			return false;
		}

		return true;
	}

	private boolean validateCustomLocationPath(String path) {
		return Pattern.matches(BACKUP_LOCATION_PATH_REGEX_PATTERN, path);
	}
	
	/**
	 * Reports whether the complete and fast schedules can fall on a common day; finished in the
	 * save worker uses it to show a warning. It returns false unless both boxes are selected, and
	 * it reads the controls as they are when called. Any pair in which either side is Daily counts
	 * as a clash, and so does any pairing of On these days with Monthly.
	 */
	private boolean evaluateScheduleDays() {
		boolean sameDay = false;
		
		if (completeBackupEnabledCheckBox.isSelected() && fastBackupEnabledRadio.isSelected()) {
			boolean completeBackupDaily = completeBackupFrequencyPanel.getDailyRB().isSelected();
			boolean fastBackupDaily = incrementalBackupFrequencyPanel.getDailyRB().isSelected(); 
			
			boolean completeBackupDays = completeBackupFrequencyPanel.getOnTheseDaysRB().isSelected(); 
			boolean fastBackupDays = incrementalBackupFrequencyPanel.getOnTheseDaysRB().isSelected(); 
			
			boolean completeBackupMonthly = completeBackupFrequencyPanel.getMonthlyRB().isSelected();
			boolean fastBackupMonthly = incrementalBackupFrequencyPanel.getMonthlyRB().isSelected();

			// handles case daily and daily combination, daily and days in Week comb., days and daily comb., daily and daily month, date and daily 
			if ((fastBackupDaily && completeBackupDaily) || (fastBackupDays && completeBackupDaily) 
					|| (completeBackupDays && fastBackupDaily)
					|| (completeBackupDaily && fastBackupMonthly) || (fastBackupDaily && completeBackupMonthly)
					|| (completeBackupDays && fastBackupMonthly) || (fastBackupDays && completeBackupMonthly)) {				
				// This covers every clash that needs no detail: a Daily side on either panel, or
				// weekdays against a month day in either direction.
				sameDay = true;
			}
			
			// days in week and days in week combination
			if (completeBackupDays && fastBackupDays) {
				// Example: complete on boxes 0 and 3, fast on box 3 only; index 3 is checked in
				// both arrays, so the loop sets sameDay and stops.
				DayCheckBox[] cb_daysCheckBoxes = completeBackupFrequencyPanel.getDaysCheckBoxes();
				DayCheckBox[] ib_daysCheckBoxes = incrementalBackupFrequencyPanel.getDaysCheckBoxes();
				
				// Both arrays hold seven boxes built by the same FrequencyPanel.init from the same
				// day texts, so index i is the same weekday in both panels.
				for (int i = 0; i < cb_daysCheckBoxes.length; i++) {
					if (cb_daysCheckBoxes[i].isSelected() && ib_daysCheckBoxes[i].isSelected()) {
						sameDay = true;
						break;
					}
				}
			}
			// same date day on month combination
			if (completeBackupMonthly && fastBackupMonthly 
					&& completeBackupFrequencyPanel.getDateSelectorCB().getSelectedItem().equals(
							incrementalBackupFrequencyPanel.getDateSelectorCB().getSelectedItem())) {
					// Monthly against monthly clashes when the two combo boxes hold equal selected
					// items.
					sameDay = true; 
			}		
		}
		
		return sameDay;
	}

	
	/**
	 * Save handler. It does nothing without a project or when validateBeforeApply fails. It copies
	 * the controls into a new BackupSchedule: the only-if-modified flag, the spinner count, the
	 * custom path only when the custom radio is selected and non-empty, the complete days (never
	 * when the complete box is off), the incremental type and days only when the fast box is on,
	 * and both time schedules. The command is then sent in a worker keyed setBackupSchedule.
	 */
	private void setBackupSchedule() {
		if (projectNode != null) {
			if (!validateBeforeApply()) {
				return;
			}

			BackupSchedule backupSchedule = new BackupSchedule();
			if (backupOnlyIfModifiedCheckBox.isSelected()) {
				backupSchedule.setOnlyIfModifiedEnabled(true);
			} else {
				backupSchedule.setOnlyIfModifiedEnabled(false);
			}

			// The spinner value is read through Number; the model range keeps it between 1 and
			// 100.
			int numberOfVersions = ((Number) customVersionSpinner.getValue()).intValue();
			backupSchedule.setMaxHistorySize(numberOfVersions);

			// When the default radio is chosen, no custom path is set on the schedule.
			if (mCustomUNC.isSelected() && !mCustomUNCPath.getText().equals("")) {
				backupSchedule.setCustomTargetPath(mCustomUNCPath.getText());
			}

			// retrieves day schedule of complete backup
			Object completeDaySchedule = completeBackupFrequencyPanel.setBackupSchedule();
			
			// When the complete box is off, DaySchedule.never() replaces whatever the panel
			// returned. Otherwise a null from FrequencyPanel.setBackupSchedule, for example
			// Monthly still on the placeholder, leaves the days unset.
			if (!completeBackupEnabledCheckBox.isSelected()) {
				completeDaySchedule = DaySchedule.never();
			}
			
			if (completeDaySchedule != null) {
				backupSchedule.setDays((DaySchedule) completeDaySchedule);
			}
			
			// retrieves day schedule of fast incremental backup
			DaySchedule daySchedule = incrementalBackupFrequencyPanel.setBackupSchedule();

			if (fastBackupEnabledRadio.isSelected()) {
				// Without DO_BACKUP_NOW_CAPABLE, setIncrementalType is never called, so the type
				// radios have no effect on what is sent.
				if (doBackupNowEnabled) {
					if (settingIncrementalBackupRadio.isSelected()) {
						backupSchedule.setIncrementalType(BackupType.Incremental);
					}
					if (settingDifferentialBackupRadio.isSelected()) {
						backupSchedule.setIncrementalType(BackupType.Differential);
					}
				}
				
				if (daySchedule != null) {
					backupSchedule.setIncrementalDays(daySchedule);
				}
			} else {
				daySchedule = DaySchedule.never();
			}
			
			// Both time schedules are sent regardless of the enable boxes; getTimeSchedule returns
			// null only when none of its three radios is selected, and then the times are left
			// unset.
			TimeSchedule timeSchedule = completeBackupTimePanel.getTimeSchedule();
			if (timeSchedule != null) {
				backupSchedule.setTimes(timeSchedule);
			}

			TimeSchedule incrementalTimeSchedule = incrementalBackupTimePanel.getTimeSchedule();
			if (incrementalTimeSchedule != null) {
				backupSchedule.setIncementalBackupTimes(incrementalTimeSchedule);
			}
			// The command and its inputs are final locals so the anonymous worker can reach them.
			final SetBackupScheduleCommand setBackupSchedule = SetBackupScheduleCommand.create(projectNode);
			setBackupSchedule.setBackupSchedule(backupSchedule);

			final ResponseHandler handler = new ResponseHandler();
			final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

			final String key = "setBackupSchedule";
			// Started under the key setBackupSchedule; finished returns early when
			// isCurrentWorker(key, this) is false.
			startWorker(key, new AdminSwingWorker(menuItem.getDisplayName(), backupSchedulePanel, menuItem.getLargeIcon()) {
				@Override
				protected Object construct(ResponseHandler responseHandler) throws Exception {
					// The command gets the handler created above, not the worker's
					// responseHandler; the worker's handler receives only the fireOperationEvent
					// call that follows.
					setBackupSchedule.executeSetBackupSchedule(handler, serverNode);
					responseHandler.fireOperationEvent(null, null, true);
					return null;
				}

				@Override
				public void finished() {
					if (!isCurrentWorker(key, this)) {
						return;
					}
					ShowMessageDialogInvoker.handleSuccess(ScheduleBackupScreen.this, AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.successMessage"));
					// The conflict check reads the controls as they are when finished runs and
					// shows a warning dialog after the success message.
					if (evaluateScheduleDays()) {
						JOptionPane.showMessageDialog(ScheduleBackupScreen.this, AdminLocalization.getInstance()
								.getString(
								// message
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.scheduleDayConflictWarningMessage"),
								AdminLocalization.getInstance()
								.getString(
								// title
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.scheduleDayConflictWarningWindowTitle"),
								JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
	}

	/**
	 * Index 0 is a localized placeholder string, and indexes 1 to 28 hold the Integers 1 to 28, so
	 * an item's index equals its day number. FrequencyPanel.setApplyEnabled rejects index 0, and
	 * setBackupSchedule ignores any item that is not an Integer.
	 */
	private static ComboBoxModel getValidDateModel() {
		Object[] dates = new Object[29];
		dates[0] = AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.chooseaDateListOptionText");
		for (int cnt = 1; cnt < 29; cnt++) {
			dates[cnt] = new Integer(cnt);
		}
		return new DefaultComboBoxModel(dates);
	}

	/**
	 * Tells whether the connected server is the one holding the central project by comparing
	 * display names, then host names, each ignoring case. The central host is the project's real
	 * server name, or its server name when that is null. Example: current host alpha and central
	 * host ALPHA give true even if the display names differ. A CommandFailedException is printed
	 * to standard output and gives false.
	 */
	private boolean isInternalDataAvailable() {
		try {
			ProjectNode internalDataProject = ((AbServerNode) AdministrationModel.getInstance().getServerNode())
					.getCentralProjectNode();
			String currentHostname = AdministrationModel.getInstance().getServerNode().getServerName();
			String currentDisplayName = AdministrationModel.getInstance().getServerNode().getDisplayName();

			String ccsHostname = internalDataProject.getProject().getRealServerName();
			if (ccsHostname == null) {
				ccsHostname = internalDataProject.getProject().getServerName();
			}

			String ccsDisplayName = internalDataProject.getServerNode(internalDataProject.getAuthentification())
					.getDisplayName();
			return currentDisplayName.equalsIgnoreCase(ccsDisplayName) || currentHostname.equalsIgnoreCase(ccsHostname);
		} catch (CommandFailedException e) {
			System.out.println(e);
			return false;
		}
	}

	/**
	 * Backs the trigger-now button. A click opens TriggerNowDialog; if showDialog returns true it
	 * starts a TriggerBackupWorker for the current project and the chosen type, then shows a
	 * success message naming that type. setEnabled(doBackupNowEnabled) runs at construction and
	 * again in updateUI.
	 */
	private final class TriggerBackupNowAction extends AbstractAction {
		
		private TriggerBackupNowAction() {
			super(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerNowButtonText"));
			setEnabled(doBackupNowEnabled);
		}
		
		public void actionPerformed(ActionEvent e) {
			// The dialog's owner frame is looked up from this screen's parent.
			TriggerNowDialog dialog = new TriggerNowDialog(DialogUtilities.getFrame(getParent()));
			if (dialog.showDialog()) {
				new TriggerBackupWorker(AdministrationModel.getInstance().getServerNode(), 
						projectNode, dialog.getBackupType()).start();
				ShowMessageDialogInvoker
				.handleSuccess(
						ScheduleBackupScreen.this,
						AdminLocalization.getInstance()
						.formatMessage(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerNowSuccessMessage",
								new Object[] {dialog.getBackupType().toString()}));
			}
		}
	}

	/**
	 * Lets the user pick one of four backup types. OK starts disabled, and any radio's item event
	 * enables it; the button group keeps at most one radio selected.
	 */
	private final class TriggerNowDialog extends AbstractOkCancelDialog {
		private BackupType backupType;

		private JRadioButton settingMetaDataBackupRadio;
		private JRadioButton settingIncrementalBackupRadio;
		private JRadioButton settingDifferentialBackupRadio;
		private JRadioButton settingCompleteBackupRadio;

		private TriggerNowDialog(Frame parent) {
			super(parent, AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerNowDialogTitle"), "TriggerBackupDialog");
		}

		/**
		 * Maps the selected radio to a BackupType and keeps it in backupType; with no radio
		 * selected it returns the previous value, which is null before any selection.
		 */
		public BackupType getBackupType() {
			if (settingMetaDataBackupRadio.isSelected()) {
				backupType = BackupType.MetadataOnly;
			} else if (settingIncrementalBackupRadio.isSelected()) {
				backupType = BackupType.Incremental;
			} else if (settingDifferentialBackupRadio.isSelected()) {
				backupType = BackupType.Differential;
			} else if (settingCompleteBackupRadio.isSelected()) {
				backupType = BackupType.Complete;
			}
			return backupType;
		}

		@Override
		protected Dimension getDefaultContentSize() {
			// The dialog's default content area is 350 by 180 pixels.
			return new Dimension(350, 180);
		}

		@Override
		protected void initContentPanel(JPanel contentPanel) {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createCompoundBorder(
			// inset
					BorderFactory.createEmptyBorder(4, 4, 4, 4),
					// border
					BorderFactory.createTitledBorder("")));

			// gridx 0 with gridy RELATIVE puts every component added with these shared constraints
			// on its own row in a single column.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(3, 5, 3, 5);
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.NORTH;

			gbc.gridy = GridBagConstraints.RELATIVE;
			panel.add(new JLabel(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.triggerNowLabel")), gbc);

			settingMetaDataBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.metaDataBackupText"));
			settingIncrementalBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.incrementalBackupText"));
			settingDifferentialBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.differentialBackupText"));
			settingCompleteBackupRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.completeBackupText"));

			ButtonGroup group = new ButtonGroup();
			group.add(settingCompleteBackupRadio);
			group.add(settingMetaDataBackupRadio);
			group.add(settingIncrementalBackupRadio);
			group.add(settingDifferentialBackupRadio);

			ItemListener listener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					setOkButtonEnabled(true);
				}
			};
			settingMetaDataBackupRadio.addItemListener(listener);
			settingIncrementalBackupRadio.addItemListener(listener);
			settingDifferentialBackupRadio.addItemListener(listener);
			settingCompleteBackupRadio.addItemListener(listener);

			panel.add(settingMetaDataBackupRadio, gbc);
			panel.add(settingIncrementalBackupRadio, gbc);
			panel.add(settingDifferentialBackupRadio, gbc);
			panel.add(settingCompleteBackupRadio, gbc);
			
			contentPanel.add(panel);

			// pack sizes the dialog to the components just added, and setResizable(false) then
			// fixes that size.
			pack();
			
			setResizable(false);
			
			// OK stays disabled until a radio is chosen, because the item listener above is the
			// only thing that enables it.
			setOkButtonEnabled(false);
		}
	}

	/**
	 * Sends DoBackupNowCommand for the given project and type, then refreshes the state panel
	 * through updateBackupState(true). finished shows the started message unless isCurrentWorker
	 * returns false for WORKER_KEY. Callers start it with start(), not through startWorker.
	 */
	private class TriggerBackupWorker extends AdminSwingWorker<Void> {
		public static final String WORKER_KEY = "TriggerBackup";
		private final ServerNode serverNode;
		private final ProjectNode projectNode;
		private final BackupType backupType;

		private TriggerBackupWorker(ServerNode serverNode, ProjectNode projectNode, BackupType backupType) {
			super(menuItem.getDisplayName(), backupSchedulePanel, menuItem.getLargeIcon());
			this.serverNode = serverNode;
			this.projectNode = projectNode;
			this.backupType = backupType;
		}

		@Override
		protected Void construct(ResponseHandler responseHandler) throws Exception {
			final DoBackupNowCommand doBackupNowCommand = DoBackupNowCommand.create(projectNode);
			doBackupNowCommand.setBackupType(backupType);

			// The command uses getResponseHandler(), not the responseHandler parameter of
			// construct.
			doBackupNowCommand.executeDoBackupNow(getResponseHandler(), serverNode);

			// Ensure backup state is updated
			updateBackupState(true);

			return null;
		}

		@Override
		public void finished() {
			if (!isCurrentWorker(WORKER_KEY, this)) {
				return;
			}

			ShowMessageDialogInvoker.handleSuccess(ScheduleBackupScreen.this, AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.startedSuccessMessage"));
		}
	}

	/**
	 * Loads the capability flag, the BackupSchedule, the default target path and the custom path,
	 * all inside projectNodeLock so updateView cannot swap the project midway. The results are
	 * kept in fields because finished reads them after construct returns. finished hands them to
	 * updateUI, or disables the complete box when no schedule came back.
	 */
	private class GetBackupSchedule extends AdminSwingWorker {
		public static final String WORKER_KEY = "GetBackupSchedule";
		private BackupSchedule backupSchedule = null;
		private ServerNode serverNode;
		private String defaultPath = "";
		private String pathUNC;

		GetBackupSchedule(ServerNode serverNode) {
			super(menuItem.getDisplayName(), backupSchedulePanel, menuItem.getLargeIcon());
			this.serverNode = serverNode;
		}

		@Override
		public Object construct(ResponseHandler responseHandler) throws Exception {
			responseHandler.fireOperationEvent(null, null, true);
			if (projectNode != null) {
				synchronized (projectNodeLock) {
					// Written here and read later by updateUI, setBackupSchedule and the
					// metadata-only check in finished.
					doBackupNowEnabled = projectNode.hasCapability(CapabilityType.DO_BACKUP_NOW_CAPABLE);

					final GetBackupScheduleCommand backupScheduleCommand = GetBackupScheduleCommand.create(projectNode);
					// The command gets a new ResponseHandler rather than the worker's own.
					backupSchedule = backupScheduleCommand.executeGetBackupSchedule(new ResponseHandler(), serverNode);

					defaultPath = BackupSchedule.getDefaultTargetPath(serverNode, projectNode);

					// pathUNC stays null when no schedule came back or it has no custom path, and
					// updateUI then selects the default location.
					if (backupSchedule != null) {
						pathUNC = backupSchedule.getCustomTargetPath();
					}
				}
			}
			return null;
		}

		@Override
		public void finished() {
			if (!isCurrentWorker(WORKER_KEY, this)) {
				return;
			}

			if (backupSchedule != null) {
				updateUI(backupSchedule, defaultPath, pathUNC);

				// check on this days set in response for default values
				if (!completeBackupEnabledCheckBox.isSelected()
						&& completeBackupFrequencyPanel.getOnTheseDaysRB().isSelected()) {

					// When the loaded complete schedule is off and the panel shows On these days,
					// Sunday is checked as a starting choice through DaySchedule.daysInWeek.
					Set weekdays = new HashSet();
					weekdays.add(DaySchedule.SUNDAY);
					completeBackupFrequencyPanel.updateUI(DaySchedule.daysInWeek(weekdays));
				}
			} else {
				completeBackupEnabledCheckBox.setEnabled(false);
			}
			
			// a metadata only fast backup is no longer offered, so notify the user
			if (backupSchedule != null && backupSchedule.getIncrementalType() == BackupType.MetadataOnly
					&& doBackupNowEnabled) {
				// Shown only when the loaded fast type is MetadataOnly and the project supports
				// do-backup-now, since otherwise the type radios have no effect.
				showMetaDataOnlyNotification();
			}
		}
	}

	/**
	 * Fetches the history by project name under projectNodeLock and returns it; finished passes
	 * the result, possibly null, to updateBackupHistoryUI. The node is the one given at creation,
	 * so the fetch uses the project that was current when updateBackupHistory ran.
	 */
	private class GetBackupHistory extends AdminSwingWorker<List<BackupHistoryItem>> {
		public static final String WORKER_KEY = "GetBackupHistory";

		private ProjectNode projectNode;

		GetBackupHistory(ProjectNode projectNode) {
			super(menuItem.getDisplayName(), backupHistoryPanel, menuItem.getLargeIcon());
			this.projectNode = projectNode;
		}

		@Override
		protected List<BackupHistoryItem> construct(ResponseHandler responseHandler) throws Exception {
			responseHandler.fireOperationEvent(null, null, true);
			if (projectNode != null) {
				synchronized (projectNodeLock) {
					GetBackupHistoryCommand cmd = GetBackupHistoryCommand.create(projectNode.getProjectName());
					return cmd.execute(responseHandler, AdministrationModel.getInstance()
							.getServerNode());
				}
			}
			return null;
		}

		@Override
		public void finished() {
			if (!isCurrentWorker(WORKER_KEY, this)) {
				return;
			}

			updateBackupHistoryUI(get());
		}
	}

	private void showMetaDataOnlyNotification() {
		JOptionPane.showMessageDialog(getParent(), AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.NoFastMetaDataAnymoreNotification"));
	}

	/**
	 * Copies a loaded schedule into every control; a null schedule throws NullPointerException. It
	 * enables the complete box, enables the type radios only when fast backup is on and
	 * doBackupNowEnabled holds, and selects Differential for any type other than Incremental. The
	 * custom location is chosen only when pathUNC is non-null and differs, ignoring case, from the
	 * default path. Changing the check boxes here fires their listeners, which update enabled
	 * states and Save.
	 */
	private void updateUI(BackupSchedule backupSchedule, String defaultPath, String pathUNC) {
		if (backupSchedule == null) {
			throw new NullPointerException("backupSchedule");
		}
		completeBackupEnabledCheckBox.setEnabled(true);
		settingIncrementalBackupRadio.setEnabled(backupSchedule.isIncrementalBackupEnabled() && doBackupNowEnabled);
		settingDifferentialBackupRadio.setEnabled(backupSchedule.isIncrementalBackupEnabled() && doBackupNowEnabled);
		triggerBackupNowAction.setEnabled(doBackupNowEnabled);

		completeBackupEnabledCheckBox.setSelected(backupSchedule.isBackupEnabled());
		fastBackupEnabledRadio.setSelected(backupSchedule.isIncrementalBackupEnabled());
		
		switch (backupSchedule.getIncrementalType()) {
			case Incremental:
				settingIncrementalBackupRadio.setSelected(true);
				break;
			case Differential:
				settingDifferentialBackupRadio.setSelected(true);
				break;
			default:
				settingDifferentialBackupRadio.setSelected(true);
				break;
		}
		
		boolean onlyIfModified = backupSchedule.isOnlyIfModifiedEnabled();
		backupOnlyIfModifiedCheckBox.setSelected(onlyIfModified);

		Integer historySize = backupSchedule.getMaxHistorySize();
		customVersionSpinner.setValue(historySize);

		mDefaultUNCPath.setText(defaultPath);

		if (pathUNC == null || pathUNC.equalsIgnoreCase(defaultPath)) {
			mDefaultUNC.setSelected(true);
		} else {
			mCustomUNC.setSelected(true);
			mCustomUNCPath.setText(pathUNC);
		}

		completeBackupFrequencyPanel.updateUI(backupSchedule.getDays());
		incrementalBackupFrequencyPanel.updateUI(backupSchedule.getIncrementalDays());

		TimeSchedule timeSchedule = backupSchedule.getTimes();
		completeBackupTimePanel.updateUI(timeSchedule);
		
		TimeSchedule incrementalTimeSchedule = backupSchedule.getIncrementalBackkupTimes();
		incrementalBackupTimePanel.updateUI(incrementalTimeSchedule);
	}

	/**
	 * Clears the form before a new project loads: day boxes, dates, times, custom lists and paths
	 * are emptied and the spinner returns to 20. updateUI then applies a new BackupSchedule with
	 * both paths empty; since "" equals "" ignoring case, the default location is selected.
	 */
	private void resetControls() {
		backupOnlyIfModifiedCheckBox.setSelected(false);

		// Matches the spinner model's initial value of 20.
		customVersionSpinner.setValue(new Integer(20));

		mDefaultUNCPath.setText("");
		mCustomUNCPath.setText("");

		completeBackupFrequencyPanel.resetControls();
		incrementalBackupFrequencyPanel.resetControls();

		completeBackupTimePanel.resetControls();
		incrementalBackupTimePanel.resetControls();

		// The values of a new BackupSchedule decide the remaining controls until the fetched
		// schedule arrives.
		updateUI(new BackupSchedule(), "", "");

		completeBackupEnabledCheckBox.setSelected(false);
		// The fast box ends selected and the complete box unselected until GetBackupSchedule
		// applies the real values.
		fastBackupEnabledRadio.setSelected(true);
	}

	@Override
	public boolean useDefaultProject() {
		return false;
	}

	/**
	 * After the base class opens the screen, the state panel is refreshed with
	 * backupTriggeredManually false.
	 */
	@Override
	public void open(AdministrationModel model) {
		super.open(model);
		updateBackupState(false);
	}

	/**
	 * Receives the project to show. Under projectNodeLock it stores the node; for a non-null
	 * project it resets the form, restarts the history fetch and starts GetBackupSchedule. A null
	 * project only clears the field, and the controls keep their previous contents.
	 */
	@Override
	public void updateView(ProjectNode project) {

		synchronized (projectNodeLock) {
			projectNode = project;

			if (project != null) {
				resetControls();
				updateBackupHistory();
				startWorker(GetBackupSchedule.WORKER_KEY, new GetBackupSchedule(AdministrationModel.getInstance()
						.getServerNode()));
			}
		}
	}

	@Override
	public void removeNotify() {
		cancelAllWorkers();
		if (backupStatePanel != null) {
			backupStatePanel.dispose();
		}
		super.removeNotify();
	}

	/**
	 * Runs backupStatePanel.updateBackupState in a worker keyed BackupState, with an empty
	 * finished step; nothing happens without the state panel. TriggerBackupWorker calls this from
	 * its construct with true, open calls it with false.
	 */
	private void updateBackupState(final boolean backupTriggeredManually) {
		if (backupStatePanel == null) {
			return;
		}
		
		final String key = "BackupState";

		startWorker(key, new AdminSwingWorker(menuItem.getDisplayName(), backupHistoryPanel, menuItem.getLargeIcon()) {
			@Override
			protected Object construct(ResponseHandler responseHandler) throws Exception {
				backupStatePanel.updateBackupState(backupTriggeredManually);
				return null;
			}

			@Override
			public void finished() {
			}
		});
	}

	/**
	 * Resets the health label to plain font, the default label color, the unknown icon and empty
	 * text, empties the table with an event, and starts GetBackupHistory for the current
	 * projectNode. The lock keeps projectNode fixed between the reset and the worker's creation.
	 */
	protected void updateBackupHistory() {
		if (backupHistoryPanel == null) {
			return;
		}

		synchronized (projectNodeLock) {
			backupHistoryHealthLabel.setFont(backupHistoryHealthLabel.getFont().deriveFont(Font.PLAIN));
			backupHistoryHealthLabel.setForeground(UIManager.getColor("Label.foreground"));
			backupHistoryHealthLabel.setIcon(AdminResources.getIcon("admin.ICON_BACKUP_HISTORY_UNKNOWN"));
			backupHistoryHealthLabel.setText("");
			
			backupHistoryTableModel.clearBackupHistory(true);
			startWorker(GetBackupHistory.WORKER_KEY, new GetBackupHistory(projectNode));
		}
	}
	
	/**
	 * Picks the health message from the last list entry, which is treated as the latest backup;
	 * the table shows the same list reversed, newest first. The branches run in order: the code
	 * named in the comment below, then any failure count above zero, then ok, or no backup when
	 * the list is empty. A null or empty list leaves result and failureCount at 0, which leads to
	 * the no backup text.
	 */
	private void updateBackupHistoryUI(List<BackupHistoryItem> backupHistory) {
		if (backupHistoryPanel == null) {
			return;
		}

		BackupHistoryItem lastBackupHistoryItem = null;
		if (backupHistory != null && !backupHistory.isEmpty()) {
			lastBackupHistoryItem = backupHistory.get(backupHistory.size() - 1);
		}
		
		int result = 0;
		int failureCount = 0;
		if (lastBackupHistoryItem != null) {
			result = lastBackupHistoryItem.getResult();
			failureCount = lastBackupHistoryItem.getFailureCount();
		}

		// error code: partial or complete backup not available
		if (result == -1986461309) {
			
			// Formats the code as 0x plus eight lowercase hex digits; for example a result of 255
			// gives 0x000000ff.
			String errorCodeString = String.format("0x%1$08x", result);
			
			updateBackupHistoryHealthLabel(
					false,
					AdminLocalization
							.getInstance()
							.formatMessage(
									"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.partialOrFullBackupNotAvailable.text",
									// message parameters
									new Object[] {errorCodeString}));
		} else if (failureCount > 0) {
			
			// The hex code becomes part of the resource key, so each code can have its own text;
			// when getString throws MissingResourceException, the generic unidentified text is
			// used instead.
			String errorCodeString = String.format("0x%1$08x", result);
			
			// lookup error
			String errorText = "";
			
			try {
				errorText = AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.backupErrors." + errorCodeString);
			} catch (MissingResourceException ex) {
				errorText = AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.backupErrors.unidentified");
			}
			
			// The message arguments are the failure count, the looked-up text and the hex code, in
			// that order.
			updateBackupHistoryHealthLabel(
				false,
				AdminLocalization
						.getInstance()
						.formatMessage(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.backupProblem.text",
								// message parameters
								new Object[] {failureCount, errorText, errorCodeString}
								));
		} else {
			if (lastBackupHistoryItem == null) {
				updateBackupHistoryHealthLabel(
						true,
						AdminLocalization
								.getInstance()
								.getString(
										"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.noBackup.text"));
			} else {
				updateBackupHistoryHealthLabel(
						true,
						AdminLocalization
								.getInstance()
								.getString(
										"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryHealthLabel.backupOk.text"));
			}
		}
		// The table is refilled after the label for every outcome; a null list clears the rows
		// without firing a table event.
		backupHistoryTableModel.setBackupHistory(backupHistory);
	}

	/**
	 * Healthy gives plain font, the default label color and the healthy icon; otherwise the text
	 * is bold in ERROR_MESSAGE_LABEL_COLOR with the problem icon. The text is set in both cases.
	 */
	private void updateBackupHistoryHealthLabel(boolean backupHealthy, String text) {
		if (backupHealthy) {
			backupHistoryHealthLabel.setFont(backupHistoryHealthLabel.getFont().deriveFont(Font.PLAIN));
			backupHistoryHealthLabel.setForeground(UIManager.getColor("Label.foreground"));
			backupHistoryHealthLabel.setIcon(AdminResources.getIcon("admin.ICON_BACKUP_HISTORY_HEALTHY"));
		} else {
			backupHistoryHealthLabel.setFont(backupHistoryHealthLabel.getFont().deriveFont(Font.BOLD));
			backupHistoryHealthLabel.setForeground(ERROR_MESSAGE_LABEL_COLOR);
			backupHistoryHealthLabel.setIcon(AdminResources.getIcon("admin.ICON_BACKUP_HISTORY_PROBLEM"));
		}
		backupHistoryHealthLabel.setText(text);
	}

	/**
	 * Assigns model indexes 0, 1, 2 and so on in list order, matching the order in which createRow
	 * fills each row.
	 */
	private static TableColumnModel createBackupHistoryTableColumnModel(List<TableColumnInfo> columnInfos) {
		TableColumnModel columnModel = new DefaultTableColumnModel();

		int modelIndex = 0;
		for (TableColumnInfo columnInfo : columnInfos) {
			TableColumn column = columnInfo.createTableColumn();
			column.setModelIndex(modelIndex);
			columnModel.addColumn(column);

			modelIndex++;
		}

		return columnModel;
	}

	/**
	 * Defines six columns in the order name, type, status, start time, end time and duration, each
	 * with a width and a renderer. createRow must add row values in this same order, and
	 * getColumnClass reports the classes given here.
	 */
	private static List<TableColumnInfo> createBackupHistoryTableColumnInfos() {

		List<TableColumnInfo> columnInfos = new ArrayList<TableColumnInfo>(6);

		columnInfos
				.add(new TableColumnInfo(
						"name",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.nameColumn.text"),
						200, // column width
						new DefaultTableCellRenderer(), // renderer
						String.class // type
				));

		columnInfos
				.add(new TableColumnInfo(
						"type",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.typeColumn.text"),
						60, // column width
						new BackupHistoryItemTypeTableCellRenderer(), // renderer
						BackupType.class // type
				));

		columnInfos
				.add(new TableColumnInfo(
						"status",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.statusColumn.text"),
						60, // column width
						new BackupHistoryItemStatusTableCellRenderer(), // renderer
						BackupHistoryItem.class // type
				));

		// Start and end times each get their own renderer and their own DateFormat from
		// getDateTimeInstance, which uses the default locale and style.
		columnInfos
				.add(new TableColumnInfo(
						"startTime",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.startTimeColumn.text"),
						80, // column width
						new DateTimeTableCellRenderer(DateFormat.getDateTimeInstance()), // renderer
						Date.class // type
				));

		columnInfos
				.add(new TableColumnInfo(
						"endTime",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.endTimeColumn.text"),
						80, // column width
						new DateTimeTableCellRenderer(DateFormat.getDateTimeInstance()), // renderer
						Date.class // type
				));

		columnInfos
				.add(new TableColumnInfo(
						"duration",
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.durationColumn.text"),
						60, // column width
						new DurationTableCellRenderer(), // renderer
						Duration.class // type
				));

		return columnInfos;
	}

	/**
	 * Within this file the name refers to this nested class. It lets LedgerLookTableCellRenderer
	 * render the cell, then applies its own alignment, left unless a subclass passes another.
	 */
	private static class DefaultTableCellRenderer extends LedgerLookTableCellRenderer {
		
		private int horizontalAlignment = JLabel.LEFT;
		
		private DefaultTableCellRenderer() {
		}
		
		private DefaultTableCellRenderer(int horizontalAlignment) {
			this.horizontalAlignment = horizontalAlignment;
		}
		
		public int getHorizontalAlignment() {
			return horizontalAlignment;
		}
		
		public void setHorizontalAlignment(int horizontalAlignment) {
			this.horizontalAlignment = horizontalAlignment;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			// The cast expects the superclass to return a JLabel.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(getHorizontalAlignment());

			return label;
		}
	}
	
	/**
	 * Shows the localized succeed text when the item's result is 0, and otherwise bold text with
	 * the result as eight-digit hex. failedFont is derived once, from the Label.font default, when
	 * the class loads.
	 */
	private static class BackupHistoryItemStatusTableCellRenderer extends DefaultTableCellRenderer {
	
		private final static Font failedFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
	
		private BackupHistoryItemStatusTableCellRenderer() {
			super(JLabel.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value != null && value instanceof BackupHistoryItem) {
				BackupHistoryItem item = (BackupHistoryItem) value;
				if (item.getResult() == 0) {
					label.setText(AdminLocalization.getInstance().getString(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.statusColumn.status.succeed.text"));
				} else {
					label.setFont(failedFont);
					label.setText(AdminLocalization.getInstance().formatMessage(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.backupHistoryTable.statusColumn.status.failed.text", 
							new Object[] {String.format("0x%1$08x", item.getResult())}));
				}
			}

			return label;
		}
	}

	/**
	 * Maps each of the four known BackupType values to the same localized strings the settings
	 * form and dialog use; any other type throws IllegalArgumentException. A null value clears the
	 * text, and values that are not a BackupType keep the superclass text.
	 */
	private static class BackupHistoryItemTypeTableCellRenderer extends DefaultTableCellRenderer {
		
		private BackupHistoryItemTypeTableCellRenderer() {
			super(JLabel.CENTER);
		}
		

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value != null) {
		
				if(value instanceof BackupType) {
					BackupType type = (BackupType) value;
					
					final String typeText;
					if (type == BackupType.Complete) {
						typeText =	AdminLocalization.getInstance().getString(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.completeBackupText");
					} else if (type == BackupType.Incremental) {
						typeText =	AdminLocalization.getInstance().getString(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.incrementalBackupText");
					} else if (type == BackupType.Differential) {
						typeText =	AdminLocalization.getInstance().getString(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.differentialBackupText");
					} else if (type == BackupType.MetadataOnly) {
						typeText =	AdminLocalization.getInstance().getString(
							"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.metaDataBackupText");
					} else {
						throw(new IllegalArgumentException("Unsupported backup type: " + type));
					}
					
					label.setText(typeText);
				}
			} else {
				label.setText("");
			}
			return label;
		}

	}

	/**
	 * Formats Instant values through toDate and Date values directly; null or other types keep the
	 * superclass text.
	 */
	private static class DateTimeTableCellRenderer extends DefaultTableCellRenderer {
		
		private DateFormat format;
		
		private DateTimeTableCellRenderer(DateFormat format) {
			super(JLabel.CENTER);
			this.format = format;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value != null) {
				if (value instanceof Instant) {
					label.setText(format.format( ((Instant)value).toDate() ));
				} else if (value instanceof Date) {
					label.setText(format.format( (Date) value));
				}
			}
			return label;
		}
	}

	private static class DurationTableCellRenderer extends DefaultTableCellRenderer {
		private DurationTableCellRenderer() {
			super(JLabel.CENTER);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(JLabel.CENTER);
			if (value != null && value instanceof Duration) {
				label.setText(format((Duration)value));
			}
			return label;
		}
		
		private String format(Duration duration) {
			// Pads every field with zeros and keeps counting hours past a day. Example: 3,725,000
			// ms gives 01:02:05, and 90,000,000 ms gives 25:00:00.
			return DurationFormatUtils.formatDuration(duration.getMillis(), "HH:mm:ss", true);
		}
	}

	/**
	 * Bundles what one history column needs: identifier, header text, width, renderer and value
	 * class. createTableColumn builds the view column, while the table model reads the id and the
	 * class.
	 */
	private static class TableColumnInfo {
		private Object id;
		private String displayName;
		private int width;
		private TableCellRenderer cellRenderer;
		private Class valueClass;

		private TableColumnInfo(Object id, String displayName, int width, TableCellRenderer cellRenderer, Class valueClass) {
			this.id = id;
			this.displayName = displayName;
			this.width = width;
			this.cellRenderer = cellRenderer;
			this.valueClass = valueClass;
		}

		public Object getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}

		public int getWidth() {
			return width;
		}

		public TableCellRenderer getCellRenderer() {
			return cellRenderer;
		}

		public Class getValueClass() {
			return valueClass;
		}

		/**
		 * Width and preferred width get the same value; the model index is set afterwards by
		 * createBackupHistoryTableColumnModel.
		 */
		public TableColumn createTableColumn() {
			TableColumn column = new TableColumn();
			column.setIdentifier(id);
			column.setHeaderValue(displayName);
			column.setCellRenderer(cellRenderer);
			column.setWidth(width);
			column.setPreferredWidth(width);
			return column;
		}
	}

	/**
	 * Read-only model over two parallel lists: items holds the entries newest first, and values
	 * holds one six-element row per item, built once by createRow. getColumnName returns the
	 * column id; the visible header text comes from the column model built separately.
	 */
	private static class BackupHistoryTableModel extends AbstractTableModel {

		private List<TableColumnInfo> columnInfos;

		private List<BackupHistoryItem> items;
		private List<List<Object>> values;

		private BackupHistoryTableModel(List<TableColumnInfo> columnInfos) {
			this.columnInfos = columnInfos;
			this.values = new ArrayList<List<Object>>();
		}

		/**
		 * Copies and reverses the list so the last entry, the one updateBackupHistoryUI reads as
		 * the latest, becomes row 0. Example: [a, b, c] shows as rows c, b, a. A null list only
		 * clears the rows, without an event.
		 */
		public void setBackupHistory(List<BackupHistoryItem> items) {
			clearBackupHistory(false);

			if (items != null) {
				List<BackupHistoryItem> newItems = new ArrayList<BackupHistoryItem>(items);
				Collections.reverse(newItems);
				this.items = newItems;

				createRows();

				fireTableDataChanged();
			}
		}

		public List<BackupHistoryItem> getBackupHistoryItems() {
			return items;
		}

		/**
		 * Valid only after setBackupHistory has received a non-null list, since clearBackupHistory
		 * sets items to null.
		 */
		public BackupHistoryItem getBackupHistoryItem(int rowIndex) {
			return items.get(rowIndex);
		}

		/**
		 * Passing false lets setBackupHistory clear and refill with a single table event.
		 */
		public void clearBackupHistory(boolean fireEvent) {
			values.clear();
			items = null;

			if (fireEvent) {
				fireTableDataChanged();
			}
		}

		private void createRows() {
			for (BackupHistoryItem item : items) {
				values.add(createRow(item));
			}
		}

		/**
		 * The end time is start plus duration when both exist, else null. Example: a 10:00 start
		 * with a 00:30:00 duration gives 10:30. Values follow the column order of
		 * createBackupHistoryTableColumnInfos, and the status column receives the whole item for
		 * its renderer.
		 */
		private List<Object> createRow(BackupHistoryItem item) {
			List<Object> row = new ArrayList<Object>(6);

			Instant startTime = Instant.valueOf(item.getStartTimeLocal());
			Duration duration = item.getDuration();
			Date endTime = (startTime != null && duration != null) ? startTime.add(duration).toDate() : null;

			row.add(item.getName());
			row.add(item.getType());
			row.add(item);
			row.add(item.getStartTimeLocal());
			row.add(endTime);
			row.add(duration);
			return row;
		}

		public int getRowCount() {
			return values.size();
		}

		public int getColumnCount() {
			return columnInfos.size();
		}

		public String getColumnName(int columnIndex) {
			return columnInfos.get(columnIndex).getId().toString();
		}

		public Class<?> getColumnClass(int columnIndex) {
			return columnInfos.get(columnIndex).getValueClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// NO-OP
		}

		/**
		 * Reads the prebuilt row; no cell value is computed here.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return values.get(rowIndex).get(columnIndex);
		}
	}

	/**
	 * Custom NumberEditor for JSpinner that makes text edit impossible and uses
	 * the table background on the text field.
	 */
	private class BackupNumberEditor extends JSpinner.NumberEditor {
		public BackupNumberEditor(JSpinner spinner) {
			super(spinner);
			getTextField().setEditable(false);
			getTextField().setBackground(UIManager.getColor("Table.background"));
		}

		/**
		 * Called by the <code>JSpinner</code> listener if the value changes in
		 * the SpinnerModel
		 * 
		 * @param e
		 *            PropertyChangeEvent describing the SpinnerModel change
		 */
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			super.propertyChange(e);
		}
	}

	/**
	 * A label stacked above a check box in one panel, used like a check box: selection, enabling
	 * and item listeners all go to the inner box, and setEnabled also greys the label. isEnabled
	 * reports the inner box's state rather than the panel's.
	 */
	private static class DayCheckBox extends JPanel {
		private static final long serialVersionUID = 1L;

		private JLabel mTextLabel = null;
		private JCheckBox mCheckBox = null;

		public DayCheckBox(String aText) {
			mTextLabel = new JLabel(aText);
			mCheckBox = new JCheckBox();
			initCompontents();
		}

		private void initCompontents() {
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.anchor = GridBagConstraints.SOUTH;
			this.add(mTextLabel, gbc);
			this.add(mCheckBox, gbc);
		}

		public JCheckBox getCheckBox() {
			return mCheckBox;
		}

		public boolean isSelected() {
			return mCheckBox.isSelected();
		}

		public void setSelected(boolean aSelected) {
			mCheckBox.setSelected(aSelected);
		}

		@Override
		public void setEnabled(boolean aEnabled) {
			mCheckBox.setEnabled(aEnabled);
			mTextLabel.setEnabled(aEnabled);
		}

		@Override
		public boolean isEnabled() {
			return mCheckBox.isEnabled();
		}

		public void addItemListener(ItemListener itemListener) {
			mCheckBox.addItemListener(itemListener);
		}
	}

	/**
	 * Chooses the days a schedule runs: Daily, On these days with seven day boxes, or Monthly on a
	 * date from 1 to 28. setBackupSchedule turns the choice into a DaySchedule, updateUI does the
	 * reverse, and setApplyEnabled checks that the choice is complete. dailyDefault decides which
	 * option updateUI selects for a schedule of none of the three kinds.
	 */
	private static class FrequencyPanel extends JPanel {
		private ButtonGroup mFrequencyGroup;
		private JRadioButton mDaily;
		private JRadioButton mOnTheseDays;
		private DayCheckBox[] daysCheckBoxes = new DayCheckBox[7];
		private JRadioButton mMonthy;
		private JComboBox mDateSelector;

		private ItemListener applyItemListener;
		private ItemListener radioItemListener;

		private boolean dailyDefault = true; // by default select the first one

		private FrequencyPanel(String title, ItemListener applyItemListener, ItemListener radioItemListener, boolean dailyDefault) {
			this.dailyDefault = dailyDefault;
			this.applyItemListener = applyItemListener;
			this.radioItemListener = radioItemListener;
			init(title);
		}

		public JRadioButton getDailyRB() {
			return mDaily;
		}

		public JRadioButton getOnTheseDaysRB() {
			return mOnTheseDays;
		}
		
		public JRadioButton getMonthlyRB() {
			return mMonthy;
		}
		
		public DayCheckBox[] getDaysCheckBoxes() {
			return daysCheckBoxes;
		}
		
		public JComboBox getDateSelectorCB() {
			return mDateSelector;
		}
		
		/**
		 * Column 0 holds the three radios in rows 1 to 3; column 1 holds the day boxes beside On
		 * these days and the date combo beside Monthly. Day labels come from a localized string
		 * array, of which indexes 0 to 6 are read, one per box.
		 */
		private void init(String title) {
			this.setLayout(new GridBagLayout());

			GridBagConstraints gbc = getGroupHeaderGridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;

			JLabel itemLabel = new GroupHeaderLabel(title);
			this.add(itemLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = STANDARD_COMPONENT_INSET;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;

			mDaily = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.dailyRadioButtonText"));
			this.add(mDaily, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = STANDARD_COMPONENT_INSET;
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;

			mOnTheseDays = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.onTheseDaysRadioButtonText"));
			this.add(mOnTheseDays, gbc);
			// Daily has no applyItemListener of its own; choosing it after On these days or
			// Monthly still re-validates, because the radio deselected in the same group fires its
			// listener.
			mOnTheseDays.addItemListener(applyItemListener);

			gbc = new GridBagConstraints();
			gbc.insets = STANDARD_COMPONENT_INSET;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0;
			gbc.gridy = 3;

			mMonthy = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.monthyRadioButtonText"));
			this.add(mMonthy, gbc);
			mMonthy.addItemListener(applyItemListener);

			mFrequencyGroup = new ButtonGroup();
			mFrequencyGroup.add(mDaily);
			mFrequencyGroup.add(mOnTheseDays);
			mFrequencyGroup.add(mMonthy);

			// All three radios also get radioItemListener, which recomputes enabled states so the
			// day boxes and date combo follow the selected option.
			mDaily.addItemListener(radioItemListener);
			mOnTheseDays.addItemListener(radioItemListener);
			mMonthy.addItemListener(radioItemListener);

			JPanel onTheseDaysPanel = new JPanel();
			GridLayout gridLayout = new GridLayout(1, 7);
			gridLayout.setHgap(10);
			onTheseDaysPanel.setLayout(gridLayout);
			String[] dayTexts = Localizations.getStrings(AdminLocalization.getInstance(),
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.daysCheckboxText");

			for (int i = 0; i < daysCheckBoxes.length; i++) {
				gbc = new GridBagConstraints();
				gbc.insets = STANDARD_COMPONENT_INSET;
				gbc.anchor = GridBagConstraints.SOUTHWEST;
				daysCheckBoxes[i] = new DayCheckBox(dayTexts[i]);
				onTheseDaysPanel.add(daysCheckBoxes[i], gbc);
				// Checking a day also selects On these days, through DayCheckItemListener.
				daysCheckBoxes[i].addItemListener(new DayCheckItemListener(mOnTheseDays));
				daysCheckBoxes[i].addItemListener(applyItemListener);
			}

			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 1;
			gbc.gridy = 2;
			
			this.add(onTheseDaysPanel, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = STANDARD_COMPONENT_INSET;
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0f;

			// Items come from getValidDateModel: the placeholder at index 0, then 1 to 28.
			mDateSelector = new JComboBox(getValidDateModel());
			this.add(mDateSelector, gbc);
			mDateSelector.addItemListener(applyItemListener);

		}

		/**
		 * The radios follow the argument; the day boxes are enabled only while On these days is
		 * selected, and the date combo only while Monthly is selected.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);

			mDaily.setEnabled(enabled);
			mOnTheseDays.setEnabled(enabled);
			for (int i = 0; i < daysCheckBoxes.length; i++) {
				daysCheckBoxes[i].setEnabled(enabled && mOnTheseDays.isSelected());
			}
			mMonthy.setEnabled(enabled);
			mDateSelector.setEnabled(enabled && mMonthy.isSelected());
		}

		/**
		 * Returns false for Monthly with the placeholder at index 0, or for On these days with no
		 * box checked; otherwise passes isOk through unchanged. Example: On these days with all
		 * boxes clear, the loop runs to 7, i equals the array length and the result is false.
		 */
		private boolean setApplyEnabled(boolean isOk) {
			if (mMonthy.isSelected() && (mDateSelector.getSelectedIndex() == 0)) {
				isOk = false;
			}
			if (mOnTheseDays.isSelected()) {
				int i = 0;
				for (; i < daysCheckBoxes.length; i++) {
					if (daysCheckBoxes[i].isSelected()) {
						break;
					}
				}
				if (i == daysCheckBoxes.length) {
					isOk = false;
				}
			}
			return isOk;
		}

		/**
		 * Reads the controls without changing them. Daily gives daily(); On these days gives
		 * daysInWeek with the ALL_WEEK_DAYS entry at each checked index; Monthly gives dayOfMonth
		 * of the chosen number. Example: boxes 1 and 5 checked give the set of ALL_WEEK_DAYS
		 * entries 1 and 5. No selected radio gives null.
		 */
		private DaySchedule setBackupSchedule() {
			Object schedule = null;

			if (mDaily.isSelected()) {
				schedule = DaySchedule.daily();
			} else if (mOnTheseDays.isSelected()) {
				Set onTheseDays = new HashSet();
				for (int i = 0; i < daysCheckBoxes.length; ++i) {
					if (daysCheckBoxes[i].isSelected()) {
						onTheseDays.add(DaySchedule.ALL_WEEK_DAYS.get(i));
					}
				}
				schedule = DaySchedule.daysInWeek(onTheseDays);
			} else if (mMonthy.isSelected()) {
				// Only an Integer day is used; the localized placeholder yields no schedule.
				if (mDateSelector.getSelectedItem() instanceof Integer) {
					int day = ((Integer) mDateSelector.getSelectedItem()).intValue();
					schedule = DaySchedule.dayOfMonth(day);
				}
			}

			return (DaySchedule)schedule;
		}

		/**
		 * Selects the radio for the schedule's kind and fills its detail: the month day in the
		 * combo, or the checked weekdays. Weekdays are only checked, never cleared, so updateView
		 * clears them first through resetControls. A month day outside 1 to 28 matches no combo
		 * item, and the combo keeps its selection.
		 */
		private void updateUI(DaySchedule daySchedule) {

			if (daySchedule instanceof DaySchedule.Daily) {
				mDaily.setSelected(true);
			} else if (daySchedule instanceof DaySchedule.DayOfMonth) {
				mMonthy.setSelected(true);
				Integer dayOfMonth = new Integer(((DaySchedule.DayOfMonth) daySchedule).getDay());
				mDateSelector.setSelectedItem(dayOfMonth);
			} else if (daySchedule instanceof DaySchedule.DaysInWeek) {
				mOnTheseDays.setSelected(true);
				Set weekdays = ((DaySchedule.DaysInWeek) daySchedule).getWeekdays();
				for (int i = 0; i < daysCheckBoxes.length; ++i) {
					if (weekdays.contains(DaySchedule.ALL_WEEK_DAYS.get(i))) {
						daysCheckBoxes[i].setSelected(true);
					}
				}
			} else {
				// dailyDefault true, as on the incremental panel, picks Daily; false, as on the
				// complete panel, picks On these days.
				if (dailyDefault) {
					mDaily.setSelected(true);
				} else {
					mOnTheseDays.setSelected(true);
				}
			}
		}

		/**
		 * Clears the day boxes and puts the combo back on the placeholder; the selected radio is
		 * left as it is.
		 */
		private void resetControls() {
			for (int i = 0; i < daysCheckBoxes.length; ++i) {
				daysCheckBoxes[i].setSelected(false);
			}
			mDateSelector.setSelectedIndex(0);
		}
	}

	/**
	 * Chooses the times a schedule runs: once at a spinner time, every N hours from a fixed list,
	 * or a custom sorted list of times. getTimeSchedule builds the TimeSchedule, updateUI loads
	 * one, and setApplyEnabled rejects Custom with an empty list. Touching a detail control
	 * selects its radio: the time spinner selects Once at, a new interval selects Every, and the
	 * Add and Remove buttons select Custom.
	 */
	private static class TimePanel extends JPanel {
		private ButtonGroup mTimeGroup;

		private JRadioButton mOnceAt;
		private JRadioButton mEvery;
		private JRadioButton mCustomTime;

		private HourSpinner mTimeSpinner;
		private JComboBox mIntervalSelector;
		private HourSpinner mCustomTimeSpinner;
		private JList mCustomTimes;
		private JButton mAddCustom;
		private JButton mRemoveCustom;
		private final ItemListener applyItemListener;
		private final ItemListener radioItemListener;

		public TimePanel(String headerText, ItemListener applyItemListener, ItemListener radioItemListener) {
			this.applyItemListener = applyItemListener;
			this.radioItemListener = radioItemListener;
			setLayout(new GridBagLayout());

			GridBagConstraints gc = getGroupHeaderGridBagConstraints();
			
			gc.gridwidth = GridBagConstraints.REMAINDER;

			JLabel itemLabel = new GroupHeaderLabel(headerText);
			add(itemLabel, gc);

			// The note goes under the header with the same REMAINDER constraints, so each occupies
			// its own full row.
			add(new JLabel(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupTimeNote")), gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			// RELATIVE makes the radio the next-to-last cell, so the control added next with
			// REMAINDER sits on the same row.
			gc.gridwidth = GridBagConstraints.RELATIVE;

			mOnceAt = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.onceAtRadioButtonText"));
			add(mOnceAt, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.anchor = GridBagConstraints.WEST;
			gc.weightx = 1.0;
			mTimeSpinner = new HourSpinner();
			mTimeSpinner.addChangeListener(new TimeSpinnerChangeListener());
			add(mTimeSpinner, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.RELATIVE;

			mEvery = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.everyRadioButtonText"));
			add(mEvery, gc);

			JPanel every = new JPanel();
			every.setLayout(new GridBagLayout());

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;

			mIntervalSelector = new JComboBox(getIntervalSetcorModel());

			mIntervalSelector.addItemListener(new IntervalSelectorItemListener());
			every.add(mIntervalSelector, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.CENTER;
			gc.weightx = 1.0;

			itemLabel = new JLabel(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.hoursStartingLabelText"));
			every.add(itemLabel, gc);

			gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx = 1.0;
			add(every, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.gridwidth = GridBagConstraints.RELATIVE;

			mCustomTime = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.customRadioButtonText"));
			add(mCustomTime, gc);
			// Only Custom has applyItemListener directly; switching from Custom to Once at or
			// Every still re-validates through Custom's deselection event.
			mCustomTime.addItemListener(applyItemListener);

			gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx = 1.0;
			add(createCustomTimeComponent(), gc);

			mTimeGroup = new ButtonGroup();
			mTimeGroup.add(mOnceAt);
			mTimeGroup.add(mEvery);
			mTimeGroup.add(mCustomTime);

			mOnceAt.addItemListener(radioItemListener);
			mEvery.addItemListener(radioItemListener);
			mCustomTime.addItemListener(radioItemListener);
		}

		/**
		 * Only the Custom option can fail: with an empty time list it returns false, otherwise
		 * isOk passes through.
		 */
		private boolean setApplyEnabled(boolean isOk) {
			if (mCustomTime.isSelected() && mCustomTimes.getModel().getSize() == 0) {
				isOk = false;
			}
			return isOk;
		}

		/**
		 * Once at uses the spinner time, Every uses the selected hour count, and Custom uses the
		 * list's times as a set; no selected radio gives null. Example: Every with 4 selected
		 * yields TimeSchedule.interval(4).
		 */
		public TimeSchedule getTimeSchedule() {
			Object schedule = null;
			if (mOnceAt.isSelected()) {
				TimeOfDay value = mTimeSpinner.getTime();
				schedule = TimeSchedule.onceADay(value);
			} else if (mEvery.isSelected()) {
				int interval = ((Integer) mIntervalSelector.getSelectedItem()).intValue();
				schedule = TimeSchedule.interval(interval);
			} else if (mCustomTime.isSelected()) {
				CustomTimesListModel listModel = (CustomTimesListModel) mCustomTimes.getModel();

				schedule = TimeSchedule.custom(listModel.getAsSet());
			}
			return (TimeSchedule)schedule;
		}

		/**
		 * Sets the spinner to 00:00, puts the interval back on index 0 (1 hour), and installs a
		 * new empty custom list model together with the listener that drives the Remove button.
		 */
		public void resetControls() {
			mTimeSpinner.setTime(new TimeOfDay(0, 0));
			mIntervalSelector.setSelectedIndex(0);
			CustomTimesListModel dlm = new CustomTimesListModel();
			dlm.addListDataListener(new CustomTimesListDataListener());
			mCustomTimes.setModel(dlm);
		}

		/**
		 * Selects the radio for the schedule's kind and loads its detail. An interval other than
		 * 1, 2, 4, 8 or 12 matches no combo item and leaves the combo unchanged. For Custom a new
		 * model is filled first and the Remove listener attached afterwards, so the adds made here
		 * do not touch Remove. A null or unknown schedule changes nothing.
		 */
		public void updateUI(TimeSchedule timeSchedule) {
			if (timeSchedule instanceof TimeSchedule.OnceADay) {
				mOnceAt.setSelected(true);
				TimeOfDay timeOfDay = ((TimeSchedule.OnceADay) timeSchedule).getStartTime();
				mTimeSpinner.setTime(timeOfDay);
			} else if (timeSchedule instanceof TimeSchedule.Interval) {
				mEvery.setSelected(true);
				Integer interval = new Integer(((TimeSchedule.Interval) timeSchedule).getHours());
				mIntervalSelector.setSelectedItem(interval);
			} else if (timeSchedule instanceof TimeSchedule.Custom) {
				Set customTimes = ((TimeSchedule.Custom) timeSchedule).getStartTimes();
				CustomTimesListModel dlm = new CustomTimesListModel();
				for (Iterator customTimesIterator = customTimes.iterator(); customTimesIterator.hasNext();) {
					TimeOfDay timeOfDay = (TimeOfDay) customTimesIterator.next();
					dlm.add(timeOfDay);
				}
				mCustomTimes.setModel(dlm);
				dlm.addListDataListener(new CustomTimesListDataListener());
				mCustomTime.setSelected(true);
			}
		}

		/**
		 * Any change event from the once-at spinner selects Once at.
		 */
		private class TimeSpinnerChangeListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) {
				mOnceAt.setSelected(true);
			}
		}

		/**
		 * Only the SELECTED half of a combo change acts, so picking a new interval selects Every
		 * once.
		 */
		private class IntervalSelectorItemListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					mEvery.setSelected(true);
				}
			}
		}

		/**
		 * The radios follow the flag; each detail control is enabled only when the flag is on and
		 * its own radio is selected. Example: flag on with Every selected leaves the interval
		 * combo as the only enabled detail control.
		 */
		public void enableBackupTime(boolean aEnabled) {
			mOnceAt.setEnabled(aEnabled);
			mTimeSpinner.setEnabled(aEnabled && mOnceAt.isSelected());
			mEvery.setEnabled(aEnabled);
			mIntervalSelector.setEnabled(aEnabled && mEvery.isSelected());
			mCustomTime.setEnabled(aEnabled);
			mCustomTimeSpinner.setEnabled(aEnabled && mCustomTime.isSelected());
			mCustomTimes.setEnabled(aEnabled && mCustomTime.isSelected());
			mAddCustom.setEnabled(aEnabled && mCustomTime.isSelected());
			mRemoveCustom.setEnabled(aEnabled && mCustomTime.isSelected());
		}

		/**
		 * Builds a time spinner, an Add button, a scrolling list of times and a Remove button. Add
		 * inserts the spinner time in sorted order and Remove deletes the selected row. Both
		 * select Custom and call applyItemListener directly with a SELECTED event, so Save is
		 * re-checked even when Custom was already selected.
		 */
		private JComponent createCustomTimeComponent() {
			JPanel custom = new JPanel();
			custom.setLayout(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;

			mCustomTimeSpinner = new HourSpinner();
			custom.add(mCustomTimeSpinner, gc);

			SizedButtonFactory buttonFactory = new SizedButtonFactory();

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			mAddCustom = buttonFactory.createButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.addButtonText"));
			custom.add(mAddCustom, gc);

			mAddCustom.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					TimeOfDay time = mCustomTimeSpinner.getTime();

					((CustomTimesListModel) mCustomTimes.getModel()).add(time);
					mCustomTime.setSelected(true);
					applyItemListener.itemStateChanged(new ItemEvent(mAddCustom, 0, this,
							ItemEvent.SELECTED));
				}
			});

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			// This first model has no data listener; only the models installed by resetControls
			// and updateUI drive the Remove button.
			mCustomTimes = new JList();
			mCustomTimes.setCellRenderer(new CustomTimesRenderer());
			mCustomTimes.setModel(new CustomTimesListModel());
			mCustomTimes.setVisibleRowCount(10);
			JScrollPane listPane = new JScrollPane(mCustomTimes);
			// The scroll pane's preferred size of 100 by 50 pixels governs the shown height,
			// whatever visible row count the list asks for.
			listPane.setPreferredSize(new Dimension(100, 50));
			custom.add(listPane, gc);

			gc = new GridBagConstraints();
			gc.insets = STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;

			mRemoveCustom = buttonFactory.createButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.removeButtonText"));
			// Starts disabled; CustomTimesListDataListener enables it once the list has entries.
			mRemoveCustom.setEnabled(false);
			custom.add(mRemoveCustom, gc);

			mRemoveCustom.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					int index = mCustomTimes.getSelectedIndex();
					mCustomTime.setSelected(true);
					// With no row selected the index is -1 and nothing is removed, but Custom is
					// still selected and Save re-checked.
					if (index != -1) {
						((CustomTimesListModel) mCustomTimes.getModel()).removeElementAt(index);
					}
					applyItemListener.itemStateChanged(new ItemEvent(mRemoveCustom, 0, this,
							ItemEvent.SELECTED));
				}
			});

			return custom;
		}

		/**
		 * Offers 1, 2, 4, 8 and 12 hours; index 0, 1 hour, is the value resetControls restores.
		 */
		private ComboBoxModel getIntervalSetcorModel() {
			Integer[] interval = { Integer.valueOf("1"), Integer.valueOf("2"), Integer.valueOf("4"), Integer.valueOf("8"),
					Integer.valueOf("12") };
			return new DefaultComboBoxModel(interval);
		}

		/**
		 * After each add or removal, Remove is enabled exactly while the list holds at least one
		 * time; content-change events are ignored.
		 */
		private class CustomTimesListDataListener implements ListDataListener {
			public void contentsChanged(ListDataEvent e) {
			}

			public void intervalAdded(ListDataEvent e) {
				setRemoveButtonStatus(e);
			}

			public void intervalRemoved(ListDataEvent e) {
				setRemoveButtonStatus(e);
			}

			private void setRemoveButtonStatus(ListDataEvent e) {
				boolean enableRemove = true;
				if (((CustomTimesListModel) e.getSource()).getSize() == 0) {
					enableRemove = false;
				}
				mRemoveCustom.setEnabled(enableRemove);
			}
		}

		/**
		 * Keeps times sorted ascending without duplicates. add walks the list: an equal entry
		 * marks the value as a duplicate, and the first larger entry stops the walk at the insert
		 * position. Example: with 08:00 and 12:00, adding 10:00 stops at index 1 and inserts
		 * there, while adding 12:00 meets the equal entry and nothing is added. A null value is
		 * ignored.
		 */
		private class CustomTimesListModel extends AbstractListModel {
			private ArrayList times = new ArrayList();

			public int getSize() {
				return times.size();
			}

			public void removeElementAt(int index) {
				times.remove(index);
				fireIntervalRemoved(this, index, index);
			}

			public void add(TimeOfDay value) {
				if (value == null)
					return;
				boolean addValue = true;
				int cnt = 0;
				for (cnt = 0; cnt < getSize(); cnt++) {
					if (value.equals(times.get(cnt))) {
						addValue = false;
					} else if (value.compareTo((TimeOfDay) getElementAt(cnt)) < 0) {
						break;
					}
				}
				if (addValue) {
					times.add(cnt, value);
					fireIntervalAdded(this, cnt, cnt);
				}
			}

			public Object getElementAt(int index) {
				return times.get(index);
			}

			/**
			 * Returns a HashSet copy, so the sorted order is not carried into the schedule.
			 */
			public Set getAsSet() {
				return new HashSet(times);
			}
		}

		/**
		 * Shows each TimeOfDay through its toDate value in the default locale's short time style;
		 * other values keep the default rendering.
		 */
		private class CustomTimesRenderer extends DefaultListCellRenderer {
			private DateFormat DATE_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof TimeOfDay) {
					setText(DATE_FORMAT.format(((TimeOfDay) value).toDate()));
				}
				return this;
			}
		}
	}

	// Selects the "on these days" option when a day checkbox gets checked
	private static class DayCheckItemListener implements ItemListener {
		private final JRadioButton mOnTheseDays;

		public DayCheckItemListener(JRadioButton mOnTheseDays) {
			this.mOnTheseDays = mOnTheseDays;
		}

		public void itemStateChanged(ItemEvent e) {
			// Unchecking a day leaves the radio as it is.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				mOnTheseDays.setSelected(true);
			}
		}
	}
	
	/**
	 * Pairs the component a balloon should point at with its message. isEqual casts the argument
	 * to this class and treats two objects as equal when they target the same component instance
	 * and carry equal messages.
	 */
	protected class ValidationFeedbackObject implements BalloonTipBasedFeedbackController.FeedbackObject {
		
		private JComponent component;
		private String message;
		
		public ValidationFeedbackObject(JComponent component, String message) {
			this.component = component;
			this.message = message;
		}

		public JComponent getFeedbackTargetComponent() {
			return component;
		}

		public String getMessage() {
			return message;
		}

		public boolean isEqual(BalloonTipBasedFeedbackController.FeedbackObject that) {
			ValidationFeedbackObject obj = (ValidationFeedbackObject) that;
			return obj.getFeedbackTargetComponent() == getFeedbackTargetComponent() 
					&& getMessage().equals(obj.getMessage());
		}
	}

	/**
	 * Looks up the central project from the server node and starts a TriggerBackupWorker for it
	 * with BackupType.Complete, calling start() directly rather than going through startWorker.
	 */
	private void triggerCCSBackup() {
		ProjectNode node = null;
		try {
			node = ((AbServerNode) AdministrationModel.getInstance().getServerNode()).getCentralProjectNode();
		} catch (CommandFailedException e1) {
		}
		
		new TriggerBackupWorker(
				AdministrationModel.getInstance().getServerNode(),
				node,
				BackupType.Complete
				).start();
	}
}
