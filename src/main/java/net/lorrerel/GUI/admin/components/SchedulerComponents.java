/*
 * Builds the Swing panels of a backup-scheduling screen and converts between their controls and
 * schedule values. Each panel is loaded through updateUI, either from a TimeSchedule or
 * DaySchedule object or from the matching part of a Quartz cron string. It is read back through
 * getters that return the same two forms. The owning screen passes in listeners that are attached
 * to radio buttons, check boxes and fields, so it hears about every change of choice. Each panel's
 * getApplyEnabled can turn an incoming ok flag false while its current choice is incomplete.
 */
package net.lorrerel.GUI.admin.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.actions.SmbBrowseAction;
import net.lorrerel.GUI.admin.util.HourSpinner;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.commands.DaySchedule;
import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.JXDK.commands.TimeSchedule;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

/**
 * Holder of static nested panel classes; it keeps no state of its own.
 */
public class SchedulerComponents
{

	/**
	 * Spinner that specifies the number of backup versions kept.
	 */
	public static class VersionsSpinner extends JSpinner
	{
		/**
		 * Starts at 20 versions, with a range of 1 to 100 in steps of 1; the editor below makes
		 * the arrows the only way to change the value.
		 */
		public VersionsSpinner()
		{
			super(new SpinnerNumberModel(20, 1, 100, 1));
			this.setEditor(new BackupNumberEditor(this));
		}

		private static class BackupNumberEditor extends NumberEditor
		{
			public BackupNumberEditor(JSpinner spinner)
			{
				super(spinner);
				// Typing is disabled, so the value changes only through the spinner buttons and
				// stays within the model's bounds.
				this.getTextField().setEditable(false);

				// Gives the read-only text field the table background color of the current look
				// and feel.
				this.getTextField().setBackground(UIManager.getColor("Table.background"));
			}

			public void propertyChange(PropertyChangeEvent event)
			{
				super.propertyChange(event);
			}
		}

	}

	/**
	 * Panel that shows the location where backup files are kept.
	 */
	public static class LocationPanel extends JPanel
	{

		private JRadioButton mCustomUNC;
		private JRadioButton mDefaultUNC;
		private ButtonGroup mUNCGroup;
		private JButton mBrowse;
		private JTextField mDefaultUNCPath;
		private JTextField mCustomUNCPath;
		/**
		 * The owner's listeners, kept so init can attach them; keyListener hears typing in the
		 * custom path field.
		 */
		private ItemListener itemListener;
		private KeyListener keyListener;

		public LocationPanel(String header, Localization locale, ItemListener itemListener, KeyListener keyListener)
		{
			this.itemListener = itemListener;
			this.keyListener = keyListener;
			this.init(header, locale);
		}

		/**
		 * Lays out the header in row 0, the default radio and its read-only path in row 1, and the
		 * custom radio with a sub-panel of editable path plus browse button in row 2.
		 */
		private void init(String header, Localization locale)
		{
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();

			JLabel itemLabel = new GroupHeaderLabel(header);
			gbc.gridx = 0;
			gbc.gridy = 0;
			this.add(itemLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			mDefaultUNC = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.defaultUNCRadioButtonText"));
			this.add(mDefaultUNC, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 1;
			gbc.gridy = 2;
			mCustomUNC = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.customUNCRadioButtonText"));
			this.add(mCustomUNC, gbc);
			// Only the custom radio reports to the owner, yet it still sees each switch, because
			// the group deselects one button whenever the other is selected.
			mCustomUNC.addItemListener(this.itemListener);

			mUNCGroup = new ButtonGroup();
			mUNCGroup.add(mCustomUNC);
			mUNCGroup.add(mDefaultUNC);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			mDefaultUNCPath = new JTextField("");
			// Read-only; the default path is only shown and is set through updateUI.
			mDefaultUNCPath.setEditable(false);
			this.add(mDefaultUNCPath, gbc);

			JPanel customPanel = new JPanel();
			customPanel.setLayout(new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			mCustomUNCPath = new JTextField();
			// Focusing the custom path field selects the custom radio, so typing a path always
			// switches the choice to it.
			mCustomUNCPath.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					mCustomUNC.setSelected(true);
				}
			});
			mCustomUNCPath.addKeyListener(keyListener);
			customPanel.add(mCustomUNCPath, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.anchor = GridBagConstraints.WEST;
			// The browse action is built around the custom path field it works with.
			mBrowse = new JButton(new SmbBrowseAction(mCustomUNCPath));
			customPanel.add(mBrowse, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;

			this.add(customPanel, gbc);
		}

		/**
		 * Clears both path fields; the radio selection is left as it is.
		 */
		public void resetControls()
		{
			this.mDefaultUNCPath.setText("");
			this.mCustomUNCPath.setText("");
		}

		/**
		 * The custom path wins only when it is non-null and differs from the default ignoring
		 * case; a custom path that matches the default except for letter case selects the default
		 * radio and leaves the custom field unchanged.
		 */
		public void updateUI(String defaultPath, String customPath)
		{
			this.mDefaultUNCPath.setText(defaultPath);
			if (customPath != null && !(customPath.equalsIgnoreCase(defaultPath)))
			{
				this.mCustomUNCPath.setText(customPath);
				this.mCustomUNC.setSelected(true);
			}
			else
			{
				this.mDefaultUNC.setSelected(true);
			}
		}

		/**
		 * True unless custom is selected and its field holds non-blank text; a custom choice
		 * holding only spaces still counts as default.
		 */
		public boolean getUseDefaultPath()
		{
			return !this.mCustomUNC.isSelected() || this.mCustomUNCPath.getText() == null
					|| "".equals(this.mCustomUNCPath.getText().trim());
		}

		public String getCustomPath()
		{
			return mCustomUNCPath.getText();
		}

		/**
		 * Can only lower the incoming flag: false when custom is selected with a blank path,
		 * otherwise isOk unchanged, so results from several panels can be chained.
		 */
		public boolean getApplyEnabled(boolean isOk)
		{
			if (mCustomUNC.isSelected())
			{
				if (mCustomUNCPath.getText() == null || "".equals(mCustomUNCPath.getText().trim()))
				{
					isOk = false;
				}
			}
			return isOk;

		}
	}

	/**
	 * Panel to select/indicate a time schedule.
	 */
	public static class TimePanel extends JPanel
	{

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
		/**
		 * The owner's listener, also called directly by the Add and Remove buttons with a
		 * synthesized SELECTED event.
		 */
		private final ItemListener applyItemListener;

		public TimePanel(String headerText, Localization locale, ItemListener applyItemListener,
				ItemListener radioItemListener)
		{
			// Passes -1 as the custom time interval, which makes createCustomTimeComponent use the
			// no-argument HourSpinner.
			this(headerText, locale, applyItemListener, radioItemListener, -1);
		}

		public TimePanel(String headerText, Localization locale, ItemListener applyItemListener,
				ItemListener radioItemListener, int customTimeInterval)
		{
			this.applyItemListener = applyItemListener;

			// Rows are built with gridwidth: RELATIVE places a radio in the second-to-last cell
			// and REMAINDER ends the row with its control. This gives one row each for once-at,
			// every N hours and custom times.
			this.setLayout(new GridBagLayout());
			GridBagConstraints gc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;

			JLabel itemLabel = new GroupHeaderLabel(headerText);
			add(itemLabel, gc);

			this.add(new JLabel(locale.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.headerBackupTimeNote")), gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.RELATIVE;
			mOnceAt = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.onceAtRadioButtonText"));
			add(mOnceAt, gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.anchor = GridBagConstraints.WEST;
			gc.weightx = 1.0;
			this.mTimeSpinner = new HourSpinner();
			// Any change of this spinner selects the once-at radio.
			this.mTimeSpinner.addChangeListener(new TimeSpinnerChangeListener());

			add(this.mTimeSpinner, gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.RELATIVE;
			mEvery = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.everyRadioButtonText"));
			add(mEvery, gc);

			JPanel every = new JPanel();
			every.setLayout(new GridBagLayout());

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			// Intervals are limited to 1, 2, 4, 8 or 12 hours.
			this.mIntervalSelector = new JComboBox(new DefaultComboBoxModel(new Integer[] { 1, 2, 4, 8, 12 }));
			this.mIntervalSelector.addItemListener(new IntervalSelectorItemListener());
			every.add(this.mIntervalSelector, gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.CENTER;
			gc.weightx = 1.0;
			itemLabel = new JLabel(locale.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.hoursStartingLabelText"));
			every.add(itemLabel, gc);

			gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx = 1.0;
			add(every, gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.gridwidth = GridBagConstraints.RELATIVE;
			mCustomTime = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.customRadioButtonText"));
			this.add(mCustomTime, gc);
			mCustomTime.addItemListener(applyItemListener);

			gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.WEST;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx = 1.0;
			this.add(this.createCustomTimeComponent(locale, customTimeInterval), gc);

			// The group keeps the three choices exclusive; the getters test them in the order
			// once-at, every, custom.
			this.mTimeGroup = new ButtonGroup();
			this.mTimeGroup.add(this.mOnceAt);
			this.mTimeGroup.add(this.mEvery);
			this.mTimeGroup.add(this.mCustomTime);
			// all the radio buttons share the same radio listener
			this.mOnceAt.addItemListener(radioItemListener);
			this.mEvery.addItemListener(radioItemListener);
			this.mCustomTime.addItemListener(radioItemListener);
		}

		/**
		 * Lowers isOk to false when custom times is selected but the list is empty; otherwise
		 * returns isOk unchanged.
		 */
		public boolean getApplyEnabled(boolean isOk)
		{
			if (mCustomTime.isSelected())
			{
				if (mCustomTimes.getModel().getSize() == 0)
				{
					isOk = false;
				}
			}
			return isOk;

		}

		/**
		 * Builds a TimeSchedule from the selected radio: the spinner time, the combo interval, or
		 * a new set of the custom list; null when no radio is selected.
		 */
		public TimeSchedule getTimeSchedule()
		{
			TimeSchedule o = null;
			if (mOnceAt.isSelected())
			{
				TimeOfDay value = this.mTimeSpinner.getTime();
				o = TimeSchedule.onceADay(value);
			}
			else if (mEvery.isSelected())
			{
				int interval = (Integer) mIntervalSelector.getSelectedItem();
				o = TimeSchedule.interval(interval);
			}
			else if (mCustomTime.isSelected())
			{
				CustomTimesListModel listModel = (CustomTimesListModel) this.mCustomTimes.getModel();
				o = TimeSchedule.custom(listModel.getAsSet());
			}
			return o;
		}

		/**
		 * Returns the time schedule in Quartz Cron format, but only the time
		 * fields.
		 */
		public String getTimeScheduleInCronFormat()
		{
			// Produces only seconds, minutes and hours. Once at 14:05 gives "0 5 14", every 4
			// hours gives "0 0 0/4", and null comes back when nothing is selected.
			String rv = null;
			if (mOnceAt.isSelected())
			{
				rv = "0 " + this.mTimeSpinner.getTime().getMinute() + " " + this.mTimeSpinner.getTime().getHourOfDay();
			}
			else if (mEvery.isSelected())
			{
				Integer intHour = (Integer) mIntervalSelector.getSelectedItem();
				rv = "0 0 0/" + intHour.toString();
			}
			else if (mCustomTime.isSelected())
			{
				// Custom times become a comma list of hours with seconds and minutes at 0, so
				// 06:00 and 18:00 give "0 0 6,18". Only the hour of each time is written, and the
				// order follows HashSet iteration rather than list order; an empty list returns
				// null.
				CustomTimesListModel listModel = (CustomTimesListModel) this.mCustomTimes.getModel();
				Set<TimeOfDay> times = listModel.getAsSet();
				for (TimeOfDay t : times)
				{
					rv = (rv == null ? "0 0 " : rv + ",");
					rv = rv + t.getHourOfDay();
				}
			}
			return rv;
		}

		public void resetControls()
		{
			// Resets values only; which radio is selected stays as it was.
			this.mTimeSpinner.setTime(new TimeOfDay(0, 0));
			this.mIntervalSelector.setSelectedIndex(0);
			// A fresh empty model carrying the data listener replaces the list, so the Remove
			// button follows later additions and removals.
			CustomTimesListModel dlm = new CustomTimesListModel();
			dlm.addListDataListener(new CustomTimesListDataListener());
			this.mCustomTimes.setModel(dlm);

		}

		/**
		 * Selects the radio matching the schedule's subtype and loads its value; a null schedule
		 * or any other type changes nothing.
		 */
		public void updateUI(TimeSchedule timeSchedule)
		{
			if (timeSchedule instanceof TimeSchedule.OnceADay)
			{
				this.mOnceAt.setSelected(true);
				TimeOfDay timeOfDay = ((TimeSchedule.OnceADay) timeSchedule).getStartTime();
				this.mTimeSpinner.setTime(timeOfDay);
			}
			else if (timeSchedule instanceof TimeSchedule.Interval)
			{
				this.mEvery.setSelected(true);
				Integer interval = new Integer(((TimeSchedule.Interval) timeSchedule).getHours());
				// setSelectedItem matches by equals against the combo's Integer items.
				this.mIntervalSelector.setSelectedItem(interval);
			}
			else if (timeSchedule instanceof TimeSchedule.Custom)
			{
				// Times go through the model's add, so they end up sorted and without duplicates;
				// the data listener is attached only after the list is filled.
				Set customTimes = ((TimeSchedule.Custom) timeSchedule).getStartTimes();
				CustomTimesListModel dlm = new CustomTimesListModel();
				for (Object customTime : customTimes)
				{
					TimeOfDay timeOfDay = (TimeOfDay) customTime;
					dlm.add(timeOfDay);
				}
				this.mCustomTimes.setModel(dlm);
				dlm.addListDataListener(new CustomTimesListDataListener());
				mCustomTime.setSelected(true);
			}
		}

		/**
		 * Update the time schedule from a Quartz Cron string. Extracts only the
		 * time fields from the string
		 * 
		 * @param cronString
		 */
		public void updateUI(String cronString)
		{
			// Null or empty input resets to once-at with a default TimeOfDay.
			if (cronString == null || "".equals(cronString))
			{
				mOnceAt.setSelected(true);
				mTimeSpinner.setTime(new TimeOfDay());
				return;
			}
			// Expects the time part as written by getTimeScheduleInCronFormat, with minutes at
			// index 1 and hours at index 2; fewer than three space-separated parts change nothing.
			String[] cronParts = cronString.split(" ");
			if (cronParts == null || cronParts.length < 3)
			{
				return;
			}
			// A slash after the first character means an interval: "0 0 0/4" selects every 4
			// hours. The text after the slash must parse as an integer, or the input is ignored.
			if (cronParts[2].indexOf('/') > 0)
			{
				String[] hoursCronParts = cronParts[2].split("/");
				if (hoursCronParts == null || hoursCronParts.length < 2)
				{
					return;
				}
				else
				{
					try
					{
						mIntervalSelector.setSelectedItem(new Integer(hoursCronParts[1]));
						mEvery.setSelected(true);
					}
					catch (NumberFormatException e)
					{
					}

				}
			}
			else if (cronParts[2].indexOf(',') > 0)
			{
				// A comma means custom hours: "0 0 6,18" loads 06:00 and 18:00 and selects custom;
				// entries that are not integers are skipped.
				String[] hoursCronParts = cronParts[2].split(",");
				CustomTimesListModel dlm = new CustomTimesListModel();
				for (String hoursCronPart : hoursCronParts)
				{
					try
					{
						int hours = Integer.parseInt(hoursCronPart);
						TimeOfDay timeOfDay = new TimeOfDay(hours, 0);
						dlm.add(timeOfDay);
					}
					catch (NumberFormatException e)
					{
					}
				}
				this.mCustomTimes.setModel(dlm);
				dlm.addListDataListener(new CustomTimesListDataListener());
				mCustomTime.setSelected(true);
			}
			else
			{
				// Anything else is read as a single time, so "0 30 6" sets 06:30 and selects
				// once-at; a lone custom hour such as "0 0 6" also lands here. Non-numeric fields
				// leave the controls untouched.
				try
				{
					int minutes = Integer.parseInt(cronParts[1]);
					int hours = Integer.parseInt(cronParts[2]);
					TimeOfDay timeOfDay = new TimeOfDay(hours, minutes);
					mTimeSpinner.setTime(timeOfDay);
					mOnceAt.setSelected(true);
				}
				catch (NumberFormatException e)
				{
				}
			}
		}

		/**
		 * Ties the spinner to its radio: any change of the time selects once-at.
		 */
		private class TimeSpinnerChangeListener implements ChangeListener
		{
			public void stateChanged(ChangeEvent e)
			{
				mOnceAt.setSelected(true);
			}
		}

		private class IntervalSelectorItemListener implements ItemListener
		{

			public void itemStateChanged(ItemEvent e)
			{
				// Only the SELECTED half of a deselect/select pair switches the radio to every.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					mEvery.setSelected(true);
				}
			}
		}

		/**
		 * Radios follow aEnabled directly. Each sub-control is enabled only when aEnabled is true
		 * and its radio is selected at the moment of the call, so they follow a later radio change
		 * only when this is called again.
		 */
		public void enableBackupTime(boolean aEnabled)
		{
			this.mOnceAt.setEnabled(aEnabled);
			this.mTimeSpinner.setEnabled(aEnabled && this.mOnceAt.isSelected());
			this.mEvery.setEnabled(aEnabled);
			this.mIntervalSelector.setEnabled(aEnabled && this.mEvery.isSelected());
			this.mCustomTime.setEnabled(aEnabled);
			this.mCustomTimeSpinner.setEnabled(aEnabled && this.mCustomTime.isSelected());
			this.mCustomTimes.setEnabled(aEnabled && this.mCustomTime.isSelected());
			this.mAddCustom.setEnabled(aEnabled && this.mCustomTime.isSelected());
			this.mRemoveCustom.setEnabled(aEnabled && this.mCustomTime.isSelected());
		}

		private JComponent createCustomTimeComponent(Localization locale, int customTimeInterval)
		{
			JPanel custom = new JPanel();
			custom.setLayout(new GridBagLayout());

			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			// An interval from 1 to 60 is passed to HourSpinner; anything else, including the
			// default -1, uses the no-argument constructor.
			this.mCustomTimeSpinner = (customTimeInterval > 0 && customTimeInterval <= 60) ? new HourSpinner(
					customTimeInterval) : new HourSpinner();
			custom.add(this.mCustomTimeSpinner, gc);

			SizedButtonFactory buttonFactory = new SizedButtonFactory();

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			this.mAddCustom = buttonFactory.createButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.addButtonText"));
			custom.add(this.mAddCustom, gc);
			this.mAddCustom.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Adds the spinner time at its sorted position, dropping duplicates, and
					// selects custom. The apply listener is then notified directly, because a list
					// change raises no item event.
					TimeOfDay time = mCustomTimeSpinner.getTime();
					((CustomTimesListModel) mCustomTimes.getModel()).add(time);
					mCustomTime.setSelected(true);
					applyItemListener.itemStateChanged(new ItemEvent(mAddCustom, 0, this, ItemEvent.SELECTED));
				}
			});

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			this.mCustomTimes = new JList();
			this.mCustomTimes.setCellRenderer(new CustomTimesRenderer());
			// This first model has no data listener, so the Remove button, disabled below, is
			// re-enabled only once resetControls or updateUI installs a model that has one.
			this.mCustomTimes.setModel(new CustomTimesListModel());
			this.mCustomTimes.setVisibleRowCount(10);

			JScrollPane listPane = new JScrollPane(mCustomTimes);
			listPane.setPreferredSize(new Dimension(100, 50));

			custom.add(listPane, gc);

			gc = new GridBagConstraints();
			gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			this.mRemoveCustom = buttonFactory.createButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.removeButtonText"));
			this.mRemoveCustom.setEnabled(false);
			custom.add(this.mRemoveCustom, gc);
			this.mRemoveCustom.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// -1 means no row is selected; custom is still selected and the apply listener
					// notified either way.
					int index = mCustomTimes.getSelectedIndex();
					mCustomTime.setSelected(true);
					if (index != -1)
					{
						CustomTimesListModel ctlm = ((CustomTimesListModel) mCustomTimes.getModel());
						ctlm.removeElementAt(index);
					}
					applyItemListener.itemStateChanged(new ItemEvent(mRemoveCustom, 0, this, ItemEvent.SELECTED));
				}
			});

			return custom;
		}

		/**
		 * Keeps the Remove button enabled exactly while the list model holds at least one time;
		 * contentsChanged events are ignored.
		 */
		private class CustomTimesListDataListener implements ListDataListener
		{
			public void contentsChanged(ListDataEvent e)
			{
			}

			public void intervalAdded(ListDataEvent e)
			{
				setRemoveButtonStatus(e);
			}

			public void intervalRemoved(ListDataEvent e)
			{
				setRemoveButtonStatus(e);
			}

			private void setRemoveButtonStatus(ListDataEvent e)
			{
				boolean enableRemove = true;
				// The event source is the model that fired it, always a CustomTimesListModel here.
				if (((CustomTimesListModel) e.getSource()).getSize() == 0)
				{
					enableRemove = false;
				}
				mRemoveCustom.setEnabled(enableRemove);
			}
		}

		/**
		 * List of TimeOfDay kept in ascending order without duplicates; it fires AbstractListModel
		 * events so the JList and the data listener stay in step.
		 */
		private class CustomTimesListModel extends AbstractListModel
		{
			private ArrayList<TimeOfDay> times = new ArrayList<TimeOfDay>();

			public int getSize()
			{
				return this.times.size();
			}

			public void removeElementAt(int index)
			{
				this.times.remove(index);
				this.fireIntervalRemoved(this, index, index);
			}

			/**
			 * Scans for the first larger element and inserts there. With 06:00 and 12:00, adding
			 * 09:00 stops at index 1 and inserts there; adding 12:00 meets an equal element, so
			 * nothing is added and no event fires. Null is ignored.
			 */
			public void add(TimeOfDay value)
			{
				if (value == null)
				{
					return;
				}
				boolean addValue = true;
				int cnt;
				for (cnt = 0; cnt < this.getSize(); cnt++)
				{
					if (value.equals(this.times.get(cnt)))
					{
						addValue = false;
					}
					else if (value.compareTo((TimeOfDay) this.getElementAt(cnt)) < 0)
					{
						break;
					}
				}

				if (addValue)
				{
					this.times.add(cnt, value);
					this.fireIntervalAdded(this, cnt, cnt);
				}
			}

			public Object getElementAt(int index)
			{
				return this.times.get(index);
			}

			/**
			 * Returns a new HashSet of the times, so changing the set does not touch the list.
			 */
			public Set<TimeOfDay> getAsSet()
			{
				return new HashSet<TimeOfDay>(this.times);
			}
		}

		/**
		 * Shows each TimeOfDay as a short, locale-formatted time; other values keep the default
		 * rendering.
		 */
		private class CustomTimesRenderer extends DefaultListCellRenderer
		{
			private DateFormat DATE_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof TimeOfDay)
				{
					this.setText(this.DATE_FORMAT.format(((TimeOfDay) value).toDate()));
				}
				return this;
			}
		}
	}

	/**
	 * Panel to choose the frequency (daily, weekly, monthly) picking which
	 * days/dates, as well as actual date (if monthly.)
	 */
	public static class FrequencyPanel extends JPanel
	{
		private ButtonGroup mFrequencyGroup;
		private JRadioButton mDaily;
		private JRadioButton mOnTheseDays;
		/**
		 * One box per weekday; index i matches DaySchedule.ALL_WEEK_DAYS.get(i) in every read and
		 * write below.
		 */
		private DayCheckBox[] daysCheckBoxes = new DayCheckBox[7];

		private JRadioButton mMonthy;
		private JComboBox mDateSelector;
		private ItemListener applyItemListener;
		private ItemListener backupEnableItemListener;
		/**
		 * Used by updateUI(DaySchedule) when the schedule is null or of no known type: daily if
		 * true, chosen weekdays otherwise.
		 */
		private boolean dailyDefault = true;

		public FrequencyPanel(String title, Localization locale, ItemListener applyItemListener,
				ItemListener backupEnableItemListener, boolean dailyDefault)
		{
			this.dailyDefault = dailyDefault;
			this.applyItemListener = applyItemListener;
			this.backupEnableItemListener = backupEnableItemListener;
			init(title, locale);
		}

		/**
		 * Hands out the control itself so the owner can read it or attach listeners.
		 */
		public JRadioButton getDailyRB()
		{

			return mDaily;
		}

		public JRadioButton getOnTheseDaysRB()
		{

			return mOnTheseDays;
		}

		public JRadioButton getMonthlyRB()
		{

			return this.mMonthy;
		}

		public DayCheckBox[] getDaysCheckBoxes()
		{
			return this.daysCheckBoxes;
		}

		public JComboBox getDateSelectorCB()
		{
			return this.mDateSelector;
		}

		/**
		 * Builds three rows: daily; on-these-days with the seven day boxes beside it; monthly with
		 * the date combo beside it. All three radios report to backupEnableItemListener.
		 */
		private void init(String title, Localization locale)
		{

			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();

			gbc.gridx = 0;
			gbc.gridy = 0;
			JLabel itemLabel = new GroupHeaderLabel(title);
			this.add(itemLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;

			this.mDaily = new JRadioButton(locale
					.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.dailyRadioButtonText"));
			this.add(mDaily, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;
			this.mOnTheseDays = new JRadioButton(
					locale.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.onTheseDaysRadioButtonText"));
			this.add(this.mOnTheseDays, gbc);
			// Daily has no apply listener; a switch to daily is still reported through the radio
			// it deselects.
			this.mOnTheseDays.addItemListener(this.applyItemListener);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0;
			gbc.gridy = 3;
			this.mMonthy = new JRadioButton(
					locale.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.monthyRadioButtonText"));
			this.add(this.mMonthy, gbc);
			this.mMonthy.addItemListener(this.applyItemListener);

			this.mFrequencyGroup = new ButtonGroup();
			mFrequencyGroup.add(mDaily);
			mFrequencyGroup.add(this.mOnTheseDays);
			mFrequencyGroup.add(this.mMonthy);

			this.mDaily.addItemListener(this.backupEnableItemListener);

			this.mOnTheseDays.addItemListener(this.backupEnableItemListener);

			this.mMonthy.addItemListener(this.backupEnableItemListener);

			JPanel onTheseDaysPanel = new JPanel();
			GridLayout gridLayout = new GridLayout(1, 7);
			gridLayout.setHgap(10);
			onTheseDaysPanel.setLayout(gridLayout);
			// Needs at least seven localized strings, one per box, in ALL_WEEK_DAYS order.
			String[] dayTexts = Localizations.getStrings(locale,
					"net.lorrerel.GUI.admin.project.ScheduleBackupScreen.daysCheckboxText");
			for (int i = 0; i < this.daysCheckBoxes.length; i++)
			{
				gbc = new GridBagConstraints();
				gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
				gbc.anchor = GridBagConstraints.SOUTHWEST;
				this.daysCheckBoxes[i] = new DayCheckBox(dayTexts[i]);
				onTheseDaysPanel.add(this.daysCheckBoxes[i], gbc);
				// Checking a day selects on-these-days, and each box also reports to the apply
				// listener.
				this.daysCheckBoxes[i].addItemListener(new DayCheckItemListener(mOnTheseDays));
				this.daysCheckBoxes[i].addItemListener(this.applyItemListener);
			}

			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 1;
			gbc.gridy = 2;
			this.add(onTheseDaysPanel, gbc);

			gbc = new GridBagConstraints();
			gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0;

			this.mDateSelector = new JComboBox(this.getValidDateModel(locale));
			this.add(this.mDateSelector, gbc);
			this.mDateSelector.addItemListener(this.applyItemListener);
		}

		/**
		 * Index 0 holds a prompt string and indices 1 to 28 the Integers 1 to 28, so only dates
		 * found in every month can be picked.
		 */
		private ComboBoxModel getValidDateModel(Localization locale)
		{

			Object[] dates = new Object[29];
			dates[0] = locale.getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.chooseaDateListOptionText");

			for (int cnt = 1; cnt < 29; cnt++)
			{
				dates[cnt] = new Integer(cnt);
			}

			return new DefaultComboBoxModel(dates);
		}

		/**
		 * JPanel.setEnabled does not reach children, so each control is set here; day boxes and
		 * the date combo are enabled only while their radio is selected.
		 */
		public void setEnabled(boolean enabled)
		{

			super.setEnabled(enabled);
			this.mDaily.setEnabled(enabled);
			this.mOnTheseDays.setEnabled(enabled);
			for (DayCheckBox daysCheckBoxe : this.daysCheckBoxes)
			{
				daysCheckBoxe.setEnabled(enabled && this.mOnTheseDays.isSelected());
			}
			this.mMonthy.setEnabled(enabled);
			this.mDateSelector.setEnabled(enabled && this.mMonthy.isSelected());
		}

		/**
		 * Lowers isOk to false when monthly still shows the prompt, or when on-these-days has no
		 * box checked; the loop ends with i equal to the array length only if no box is checked.
		 */
		public boolean getApplyEnabled(boolean isOk)
		{
			if (this.mMonthy.isSelected() && this.mDateSelector.getSelectedIndex() == 0)
			{
				isOk = false;
			}
			if (this.mOnTheseDays.isSelected())
			{
				int i;
				for (i = 0; i < this.daysCheckBoxes.length; i++)
				{
					if (this.daysCheckBoxes[i].isSelected())
					{
						break;
					}
				}
				if (i == this.daysCheckBoxes.length)
				{
					isOk = false;
				}
			}

			return isOk;
		}

		/**
		 * Returns null when no radio is selected, or when monthly is selected with the prompt
		 * still showing.
		 */
		public DaySchedule getBackupSchedule()
		{
			DaySchedule o = null;
			if (this.mDaily.isSelected())
			{
				o = DaySchedule.daily();
			}
			else if (this.mOnTheseDays.isSelected())
			{
				// Collects the weekday objects of the checked boxes, by shared index.
				Set<Object> onTheseDays = new HashSet<Object>();
				for (int i = 0; i < this.daysCheckBoxes.length; i++)
				{
					if (this.daysCheckBoxes[i].isSelected())
					{
						onTheseDays.add(DaySchedule.ALL_WEEK_DAYS.get(i));
					}
				}
				o = DaySchedule.daysInWeek(onTheseDays);
			}
			else if (this.mMonthy.isSelected())
			{
				if (this.mDateSelector.getSelectedItem() instanceof Integer)
				{
					int day = (Integer) this.mDateSelector.getSelectedItem();
					o = DaySchedule.dayOfMonth(day);
				}
			}
			return o;
		}

		/**
		 * Returns the backup schedule in Quartz Cron format, but only the date
		 * fields.
		 */
		public String getBackupScheduleInCronFormat()
		{
			// Fills day of month, month and day of week: daily gives "* * ?", checked days give "?
			// * " plus their calendar constants joined by commas, and the 15th gives "15 * ?". No
			// checked day, the prompt, or no radio yields null.
			String rv = null;
			if (this.mDaily.isSelected())
			{
				rv = "* * ?";
			}
			else if (this.mOnTheseDays.isSelected())
			{
				for (int i = 0; i < this.daysCheckBoxes.length; i++)
				{
					if (this.daysCheckBoxes[i].isSelected())
					{
						rv = (rv != null ? rv + "," : "? * ");
						rv = rv + ((DaySchedule.Weekday) DaySchedule.ALL_WEEK_DAYS.get(i)).getCalendarConstant();
					}
				}
			}
			else if (this.mMonthy.isSelected())
			{
				if (this.mDateSelector.getSelectedItem() instanceof Integer)
				{
					Integer intDay = (Integer) this.mDateSelector.getSelectedItem();
					rv = intDay.toString() + " * ?";
				}
			}
			return rv;
		}

		/**
		 * updates GUI from DaySchedule data.
		 * 
		 * @param daySchedule
		 */
		public void updateUI(DaySchedule daySchedule)
		{
			// Selects the radio for the schedule's subtype. For days in a week it checks the
			// listed days but leaves the other boxes as they were; only resetControls clears them.
			if (daySchedule instanceof DaySchedule.Daily)
			{
				this.mDaily.setSelected(true);
			}
			else if (daySchedule instanceof DaySchedule.DayOfMonth)
			{
				this.mMonthy.setSelected(true);
				Integer dayOfMonth = new Integer(((DaySchedule.DayOfMonth) daySchedule).getDay());
				this.mDateSelector.setSelectedItem(dayOfMonth);
			}
			else if (daySchedule instanceof DaySchedule.DaysInWeek)
			{
				this.mOnTheseDays.setSelected(true);
				Set weekdays = ((DaySchedule.DaysInWeek) daySchedule).getWeekdays();
				for (int i = 0; i < this.daysCheckBoxes.length; i++)
				{
					if (weekdays.contains(DaySchedule.ALL_WEEK_DAYS.get(i)))
					{
						this.daysCheckBoxes[i].setSelected(true);
					}
				}
			}
			else
			{
				if (this.dailyDefault)
				{
					this.mDaily.setSelected(true);
				}
				else
				{
					this.mOnTheseDays.setSelected(true);
				}
			}
		}

		/**
		 * updates GUI from a string in Quartz Cron format.
		 * 
		 * @param cronString
		 */
		public void updateUI(String cronString)
		{
			// Null or empty input selects daily.
			if (cronString == null || "".equals(cronString))
			{
				this.mDaily.setSelected(true);
				return;
			}
			int dayNo;
			// Expects the date part as written by getBackupScheduleInCronFormat, with day of month
			// at index 0 and day of week at index 2; fewer than three parts change nothing.
			String[] cronParts = cronString.split(" ");
			if (cronParts == null || cronParts.length < 3)
			{
				return;
			}
			// Both "* * ?" and "? * *" mean daily.
			if ("*".equals(cronParts[0]) && "?".equals(cronParts[2]) || "?".equals(cronParts[0])
					&& "*".equals(cronParts[2]))
			{
				this.mDaily.setSelected(true);
			}
			else if ("?".equals(cronParts[0]))
			{
				// Only single digits 1 to 7 are used, so "? * 2,4" checks the boxes whose Weekday
				// equals those built from 2 and 4. Names, ranges and longer entries are skipped,
				// as is a number with no match in ALL_WEEK_DAYS.
				String[] daysOfWeek = cronParts[2].split(",");
				if (daysOfWeek == null || daysOfWeek.length <= 0)
				{
					return;
				}
				for (String dayOfWeek : daysOfWeek)
				{
					if (dayOfWeek.length() > 1 || "".equals(dayOfWeek))
					{
						continue;
					}
					// Character arithmetic turns '1' into 1, '7' into 7 and so on.
					dayNo = dayOfWeek.charAt(0) - '0';
					if (dayNo < 1 || dayNo > 7)
					{
						continue;
					}
					dayNo = DaySchedule.ALL_WEEK_DAYS.indexOf(new DaySchedule.Weekday(dayNo));
					if (dayNo >= 0)
					{
						this.daysCheckBoxes[dayNo].setSelected(true);
					}
				}
				this.mOnTheseDays.setSelected(true);
			}
			else if ("?".equals(cronParts[2]))
			{
				// "15 * ?" picks the 15th. A number outside 1 to 28 leaves the combo as it was but
				// still selects monthly, while a non-number returns before selecting it.
				try
				{
					Integer dayOfMonth = new Integer(cronParts[0]);
					if (dayOfMonth.intValue() > 0 && dayOfMonth.intValue() < 29)
					{
						this.mDateSelector.setSelectedItem(dayOfMonth);
					}
				}
				catch (NumberFormatException e)
				{
					return;
				}
				this.mMonthy.setSelected(true);
			}

		}

		/**
		 * Unchecks every day and shows the date prompt; the selected radio does not change.
		 */
		public void resetControls()
		{
			for (DayCheckBox daysCheckBoxe : this.daysCheckBoxes)
			{
				daysCheckBoxe.setSelected(false);
			}
			this.mDateSelector.setSelectedIndex(0);
		}

	}

	/**
	 * Panel used to choose a single day of backup: a label above a check box.
	 */
	private static class DayCheckBox extends JPanel
	{

		private static final long serialVersionUID = 1L;
		private JLabel mTextLabel = null;
		private JCheckBox mCheckBox = null;

		public DayCheckBox(String aText)
		{
			super();
			mTextLabel = new JLabel(aText);
			mCheckBox = new JCheckBox();
			initCompontents();
		}

		/**
		 * Stacks the label above the check box, each on its own row, aligned to the bottom.
		 */
		private void initCompontents()
		{
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.anchor = GridBagConstraints.SOUTH;
			add(mTextLabel, gbc);
			add(mCheckBox, gbc);
		}

		public JCheckBox getCheckBox()
		{
			return this.mCheckBox;
		}

		/**
		 * Selection, enabling and item listeners all go to the inner check box, so item events
		 * come from it rather than from this panel.
		 */
		public boolean isSelected()
		{
			return this.mCheckBox.isSelected();
		}

		public void setSelected(boolean aSelected)
		{
			this.mCheckBox.setSelected(aSelected);
		}

		/**
		 * Greys the label together with the box; the panel's own enabled flag is not changed, and
		 * isEnabled reports the box's state.
		 */
		public void setEnabled(boolean aEnabled)
		{
			this.mCheckBox.setEnabled(aEnabled);
			this.mTextLabel.setEnabled(aEnabled);
		}

		public boolean isEnabled()
		{
			return this.mCheckBox.isEnabled();
		}

		public void addItemListener(ItemListener itemListener)
		{
			this.mCheckBox.addItemListener(itemListener);
		}
	}

	/**
	 * Selects the on-these-days radio whenever a day box becomes checked; unchecking leaves the
	 * radio alone.
	 */
	private static class DayCheckItemListener implements ItemListener
	{
		private final JRadioButton mOnTheseDays;

		public DayCheckItemListener(JRadioButton mOnTheseDays)
		{
			super();
			this.mOnTheseDays = mOnTheseDays;
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				mOnTheseDays.setSelected(true);
			}

		}
	}

}
