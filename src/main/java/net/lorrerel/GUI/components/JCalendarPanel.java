/*
 * Shows one month as a 7-by-7 grid of cells, a header row of weekday names followed by 42 day
 * cells, with month and year navigation above and a today button below, and reports the user's
 * pick to action listeners. setDisplayedDate lays out the month and records which grid indexes
 * hold real days. The mouse listener turns hover, press, drag and release into selections on a
 * list selection model, and valueChanged turns the selected index back into a date and repaints
 * borders. A pick is committed to currentSelectedDate only when the press and the release land on
 * the same enabled day, or when the today button is pressed, and each commit fires an action event
 * with its own command string. The grid cells must exist before any date is displayed, so every
 * constructor runs init first.
 */
package net.lorrerel.GUI.components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;

/**
 * A visual component that displays the days of a month in a calendar format and
 * allows the user to select a particular day.
 *
 */
public class JCalendarPanel extends JPanel implements ListSelectionListener {

	/**
	 * Command string of the action event fired by the today button, so listeners can tell it apart
	 * from a day click.
	 */
	public static final String TODAY_ACTION_COMMAND = "today";

	/**
	 * Command string of the action event fired when a day is picked with the mouse.
	 */
	public static final String DEFAULT_ACTION_COMMAND = "default";
	/**
	 * Colors, borders and icons are read from UIManager keys when the panel is built, and are null
	 * if the look and feel does not define those keys.
	 */
	private Color DATE_PANEL_COLOR = UIManager.getColor(
			"JCalendarPanel.datePanelBackground");

	private Color DAY_NAMES_COLOR = UIManager.getColor(
			"JCalendarPanel.dayNamesPanelBackgound");

	private Color CHOOSED_DATE_COLOR = UIManager.getColor(
			"JCalendarPanel.choosedDateColor");

	private Color CHOOSED_DATE_FONT_COLOR = UIManager.getColor(
			"JCalendarPanel.choosedDateFontColor");

	/**
	 * Default label colors, captured in initDayLabels and used by setDisplayedDate to undo a
	 * previous highlight.
	 */
	private Color labelForeground;

	private Color labelBackground;

	private Border blackBorder = BorderFactory.createLineBorder(Color.black);

	/**
	 * Built from DATE_PANEL_COLOR, which must stay declared above it because field initializers
	 * run in textual order; cells with this border blend into the day panel background.
	 */
	private Border noBorder = BorderFactory.createLineBorder(DATE_PANEL_COLOR);

	private Border todayBorder = (Border) UIManager.get(
			"JCalendarPanel.todayBorder");

	private Border selectionBorder = (Border) UIManager.get(
			"JCalendarPanel.daySelectionBorder");

	private Icon forwardIcon = (Icon) UIManager.get(
			"JCalendarPanel.navigationForward");

	private Icon backIcon = (Icon) UIManager.get(
			"JCalendarPanel.navigationBack");

	/**
	 * One label and one wrapper panel per grid cell, 49 of each; the same index in both arrays and
	 * among dayPanel's children refers to the same cell, and indexes 0 to 6 are the weekday
	 * header.
	 */
	private JLabel[] labels;

	private JPanel[] panels;

	/**
	 * Date whose month is shown; after any constructor it is not null, because a null argument
	 * falls back to now.
	 */
	private Date displayedDate;

	/**
	 * Grid index of today's cell, set only while the current month is displayed and not reset when
	 * navigating away, so code that uses it also checks the displayed month.
	 */
	private int todayLabelIndex = -1;

	/**
	 * Day-cell bounds of the displayed month: firstDay is one before the first day cell and
	 * lastDay is one past the last; both stay -1 until the first display.
	 */
	private int firstDay = -1;
	private int lastDay = -1;

	/**
	 * Holds the hovered or pressed cell by grid index; this panel is its listener through
	 * valueChanged.
	 */
	protected DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();

	/**
	 * Null when no range was given, in which case every day can be picked.
	 */
	protected DateRange dateRange;

	/**
	 * The committed pick returned by getTime; null until the user or a caller sets one.
	 */
	protected Date currentSelectedDate;

	/**
	 * Date of the cell under the current selection, rebuilt by valueChanged and null when no day
	 * cell is selected.
	 */
	private Date choosedDate;

	/**
	 * When the localized string is missing, initComponents falls back to the literal "Today".
	 */
	private final String RESOURCE_TODAY_STRING = GuiLocalization.getInstance()
			.getString("net.lorrerel.GUI.components.JCalendarPanel.Today");

	/**
	 * Short weekday names, ordered from the locale's first day of the week.
	 */
	private final String[] dayNames = new String[7];

	/**
	 * Create new calendar panel object
	 */
	public JCalendarPanel() {
		// init must run before setDisplayedDate, because it creates the labels and panels that
		// setDisplayedDate fills in.
		init();
		setDisplayedDate(getNow());
	}

	/**
	 * Create new calendar panel object
	 *
	 * @param date the date which to be will displayed in calendar panel
	 */
	public JCalendarPanel(Date date) {
		init();
		setDisplayedDate(date);
	}

	/**
	 * Create new calendar panel object
	 *
	 * @param from Start range date.
	 * @param to   End range date
	 */
	public JCalendarPanel(Date from, Date to) {
		init();
		// The range is set before the first display so that out-of-range days are disabled from
		// the start; setDateRange also needs the today button that init created.
		setDateRange(from, to);
		setDisplayedDate(getNow());
	}

	/**
	 * Create new calendar panel object
	 *
	 * @param date the date which to be will displayed in calendar panel
	 * @param from Start range date.
	 * @param to   End range date
	 */
	public JCalendarPanel(Date date, Date from, Date to) {
		init();
		setDateRange(from, to);
		setDisplayedDate(date);
	}

	/**
	 * Runs once per panel. initDayNames must come before initDayLabels, which copies dayNames into
	 * the header row, and initComponents must come before the mouse listener registration and
	 * initDayLabels, because it creates dayPanel.
	 */
	private void init() {
		selectionModel.addListSelectionListener(this);
		// Enabling and disabling reach updateEnableState through this property listener rather
		// than through the setEnabled override.
		addPropertyChangeListener("enabled", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				updateEnableState();
			}
		});
		// Initialize the grid labels and calendar panels
		initDayNames();
		initComponents();

		CalendarMouseListener dayPanelMouseListener = new CalendarMouseListener();
		dayPanel.addMouseListener(dayPanelMouseListener);
		dayPanel.addMouseMotionListener(dayPanelMouseListener);

		initDayLabels();

	}

	/**
	 * Starts at today and steps forward one day seven times, so each weekday is visited once. Each
	 * name goes to the slot given by its distance from the first day of the week, wrapping
	 * negatives: with Monday first (2), Sunday (1) gives -1 and lands in slot 6.
	 */
	private void initDayNames() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("E");
		int firstDayOfWeek = c.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			int index = dayOfWeek - firstDayOfWeek;
			if (index < 0) {
				index = dayNames.length + index;
			}
			String s = format.format(c.getTime());
			dayNames[index] = s;
			// Adding one to the day of month relies on the lenient Calendar rolling past the end
			// of the month, so day 32 of January becomes February 1.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), (c
					.get(Calendar.DAY_OF_MONTH) + 1));
		}
	}

	/**
	 * Builds the navigation panel (month row above the year row, with back arrow, label and
	 * forward arrow in columns 0 to 2), the today button at the bottom and the still-empty
	 * dayPanel in the center.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents

		navPanel = new JPanel();
		previosMonth = new JButton();
		nextMonth = new JButton();
		monthLabel = new JLabel();
		nextYear = new JButton();
		previosYear = new JButton();
		yearLabel = new JLabel();
		buttonPanel = new JPanel();
		today = new JButton();
		panel = new JPanel();
		dayPanel = new JPanel();

		setLayout(new BorderLayout());

		setBorder(blackBorder);
		navPanel.setLayout(new GridBagLayout());

		navPanel.setBorder(blackBorder);
		previosMonth.setIcon(backIcon);
		previosMonth.setBorder(null);
		previosMonth.setPreferredSize(new java.awt.Dimension(25, 20));
		previosMonth.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previousMonthActionPerformed();
			}
		});

		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(previosMonth, gridBagConstraints);

		nextMonth.setIcon(forwardIcon);
		nextMonth.setBorder(null);
		nextMonth.setPreferredSize(new Dimension(25, 20));
		nextMonth.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nextMonthActionPerformed();
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(nextMonth, gridBagConstraints);

		monthLabel.setHorizontalAlignment(SwingConstants.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(monthLabel, gridBagConstraints);

		nextYear.setIcon(forwardIcon);
		nextYear.setBorder(null);
		nextYear.setPreferredSize(new Dimension(25, 20));
		nextYear.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nextYearActionPerformed();
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(nextYear, gridBagConstraints);

		previosYear.setIcon(backIcon);
		previosYear.setBorder(null);
		previosYear.setPreferredSize(new Dimension(25, 20));
		previosYear.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previousYearActionPerformed();
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(previosYear, gridBagConstraints);

		yearLabel.setHorizontalAlignment(SwingConstants.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		navPanel.add(yearLabel, gridBagConstraints);

		add(navPanel, BorderLayout.NORTH);

		buttonPanel.setBorder(blackBorder);

		if (RESOURCE_TODAY_STRING != null) {
			today.setText(RESOURCE_TODAY_STRING);
		}
		else {
			today.setText("Today");
		}
		today.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Commits the current time as the pick and notifies listeners, but does not
				// redisplay the grid.
				currentSelectedDate = getNow();
				fireActionEvent(evt, TODAY_ACTION_COMMAND);
			}
		});

		buttonPanel.add(today);

		add(buttonPanel, BorderLayout.SOUTH);

		panel.setLayout(new BorderLayout());

		panel.setBorder(blackBorder);
		dayPanel.setBackground(DATE_PANEL_COLOR);
		panel.add(dayPanel, BorderLayout.CENTER);

		add(panel, BorderLayout.CENTER);

	}// GEN-END:initComponents

	/**
	 * Changes only the year and keeps day and month, so a lenient Calendar turns February 29 of a
	 * leap year into March 1 of the next year.
	 */
	private void previousYearActionPerformed() {
		Calendar c = Calendar.getInstance();
		c.setTime(displayedDate);
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
		setDisplayedDate(c.getTime());
	}

	private void nextYearActionPerformed() {
		Calendar c = Calendar.getInstance();
		c.setTime(displayedDate);
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
		setDisplayedDate(c.getTime());
	}

	/**
	 * The day is forced to 1 before the month changes so that a long month cannot overflow:
	 * January 31 plus one month would otherwise become March 2 or 3.
	 */
	private void nextMonthActionPerformed() {
		Calendar c = Calendar.getInstance();
		c.setTime(displayedDate);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
		setDisplayedDate(c.getTime());
	}

	private void previousMonthActionPerformed() {
		Calendar c = Calendar.getInstance();
		c.setTime(displayedDate);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
		setDisplayedDate(c.getTime());
	}

	/**
	 * Maps a cell panel back to its grid index by scanning from firstDay up to lastDay - 1. It
	 * returns -1 before any month is displayed and for components outside that span.
	 */
	private int indexOf(Component comp) {
		if (firstDay == -1) {
			return -1;
		}

		for (int i = firstDay; i < lastDay; i++) {
			if (dayPanel.getComponent(i) == comp) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs on every selection change. For each changed index strictly between firstDay and
	 * lastDay, it gives the selected cell the selection border and the others the plain border,
	 * and builds choosedDate from the selected cell's day number in the displayed month and year;
	 * header and blank cells are skipped. choosedDate is cleared first, so a change that leaves no
	 * day selected leaves it null.
	 */
	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		choosedDate = null;
		Calendar c = Calendar.getInstance();
		c.setTime(displayedDate);
		int min = e.getFirstIndex();
		int max = e.getLastIndex();
		for (int i = min; i <= max; i++) {
			JPanel panel = (JPanel) dayPanel.getComponent(i);
			JLabel label = (JLabel) panel.getComponent(0);
			if ((i > firstDay) && (i < lastDay)) {
				if (lsm.isSelectedIndex(i)) {
					panel.setBorder(selectionBorder);
					final int iDate = Integer.parseInt(label.getText());
					// c keeps the displayed date's time of day, because set(year, month, day)
					// leaves the time fields unchanged.
					c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), iDate);
					choosedDate = c.getTime();
				}
				else {
					panel.setBorder(noBorder);
				}
			}
		}

		// The loop above gives a deselected today cell the plain border, so the today border is
		// put back here. This happens only when the displayed month is the current month, because
		// todayLabelIndex may still point into an earlier month.
		if (!lsm.isSelectedIndex(todayLabelIndex)) {
			final int dyear = c.get(Calendar.YEAR);
			final int dmonth = c.get(Calendar.MONTH);

			c.setTime(getNow());

			if (dyear == c.get(Calendar.YEAR) && dmonth == c.get(
					Calendar.MONTH)) {
				JPanel p = (JPanel) dayPanel.getComponent(todayLabelIndex);
				p.setBorder(todayBorder);
			}
		}
	}

	private void initDayLabels() {
		// A non-positive row count makes GridLayout derive the rows from the seven columns, so the
		// 49 cells form 7 rows.
		dayPanel.setLayout(new java.awt.GridLayout(-1, 7));
		final int row = 7;
		final int column = 7;
		final int labelCount = row * column;
		labels = new JLabel[labelCount];
		panels = new JPanel[labelCount];
		// Each cell is a transparent panel wrapping a centered label. The first seven get the
		// weekday names on an opaque header background, and the rest stay empty until
		// setDisplayedDate fills them.
		for (int index = 0; index < labelCount; index++) {
			panels[index] = new JPanel(new BorderLayout());
			panels[index].setOpaque(false);
			panels[index].setBorder(noBorder);
			labels[index] = new JLabel();
			labels[index].setHorizontalAlignment(SwingConstants.CENTER);
			labels[index].setHorizontalTextPosition(SwingConstants.CENTER);
			labels[index].setForeground(Color.black);
			labels[index].setBorder(BorderFactory.createEmptyBorder(4, 2, 4,
					2));
			if (index < 7) {
				labels[index].setText(dayNames[index]);
				panels[index].setOpaque(true);
				panels[index].setBackground(DAY_NAMES_COLOR);
				panels[index].setBorder(BorderFactory.createLineBorder(
						DAY_NAMES_COLOR));
			}
			panels[index].add(labels[index]);
			dayPanel.add(panels[index]);
		}

		labelForeground = labels[0].getForeground();
		labelBackground = labels[0].getBackground();
	}

	/**
	 * Gets the current time.
	 *
	 * @return java.util.Date
	 */
	public Date getTime() {
		return currentSelectedDate;
	}

	/**
	 * Set the current time.
	 *
	 * @param date Date object for set current selected date
	 */
	public void setCurrentSelectedDate(Date date) {
		// Assigned before the redisplay, because setDisplayedDate reads currentSelectedDate to
		// highlight the chosen day; a null date removes the highlight and shows the current month.
		this.currentSelectedDate = date;
		setDisplayedDate(date);
	}

	/**
	 * Set the date range
	 *
	 * @param from Satrt range date.
	 * @param to   End range date
	 */
	public void setDateRange(Date from, Date to) {
		// Either bound may be null for an open end; updateTodayButton then disables the today
		// button when now falls outside the range.
		dateRange = new DateRange(from, to);
		updateTodayButton();
	}

	private void updateTodayButton() {
		if (isEnabled() && dateRange.isInRange(getNow())) {
			today.setEnabled(true);
		}
		else {
			today.setEnabled(false);
		}
	}

	private Date getNow() {
		final Calendar c = Calendar.getInstance();
		return c.getTime();
	}

	/**
	 * Set displayed date on calendar
	 *
	 * @param date Date object which to be displayed
	 */
	public void setDisplayedDate(final Date date) {
		// Today's day, month and year are read before c moves to the requested date; a null date
		// leaves c at now, so the current month is shown.
		final Calendar c = Calendar.getInstance();
		final int today = c.get(Calendar.DAY_OF_MONTH);
		final int currentMonth = c.get(Calendar.MONTH);
		final int currentYear = c.get(Calendar.YEAR);
		if (date != null) {
			c.setTime(date);
		}
		displayedDate = c.getTime();

		int selectedDate = -1;
		int selectedMonth = -1;
		int selectedYear = -1;
		if (currentSelectedDate != null) {
			c.setTime(currentSelectedDate);
			selectedDate = c.get(Calendar.DAY_OF_MONTH);
			selectedMonth = c.get(Calendar.MONTH);
			selectedYear = c.get(Calendar.YEAR);
		}

		// Moving to the first of the month gives the weekday of the 1st, and its distance from the
		// locale's first day of the week is the number of blank cells before day 1.
		c.setTime(displayedDate);
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		c.set(year, month, 1);

		int lastDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		final int day_of_week = c.get(Calendar.DAY_OF_WEEK);
		int dayIndex = day_of_week - c.getFirstDayOfWeek();
		if (dayIndex < 0) {
			dayIndex += 7;
		}
		// Day 1 goes at index 7 plus that offset. For example, with Sunday (1) as the first day
		// and the 1st on a Wednesday (4), the offset is 3 and space is 10, so a 31-day month fills
		// indexes 10 to 40.
		final int space = 7 + dayIndex;
		assert space >= 7;
		int dayCount = 1;
		// Every day cell is reset first (empty text, default colors, disabled, transparent, plain
		// border), so nothing from the previously shown month remains.
		for (int i = 7; i < labels.length; i++) {
			labels[i].setText("");
			labels[i].setBackground(labelBackground);
			labels[i].setForeground(labelForeground);
			labels[i].setEnabled(false);
			labels[i].setOpaque(false);
			panels[i].setBorder(noBorder);
			if ((i >= space) && (i < lastDayOfMonth + space)) {
				labels[i].setText(Integer.toString(dayCount));
				// The date checked against the range keeps the displayed date's time of day,
				// because this set call leaves the time fields unchanged.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayCount);
				// Without a range every day is clickable; with one, only days inside the range are.
				if ((dateRange == null) ||
					(dateRange.isInRange(c.getTime()))) {
					labels[i].setEnabled(true);
				}
				// Today is marked by a border on the wrapper panel, while the committed pick is
				// marked by the label's own background, so both marks can show on one cell.
				if ((year == currentYear) && (month == currentMonth) &&
					(today == dayCount)) {
					panels[i].setBorder(todayBorder);
					todayLabelIndex = i;
				}
				if ((currentSelectedDate != null) &&
					(year == selectedYear) && (month == selectedMonth) &&
					(selectedDate == dayCount)) {
					labels[i].setOpaque(true);
					labels[i].setBackground(CHOOSED_DATE_COLOR);
					labels[i].setForeground(CHOOSED_DATE_FONT_COLOR);
				}
				dayCount++;
			}
			// The last cell is never a day, since the latest possible day index is 13 + 31 - 1 =
			// 43; it gets a single space instead of empty text.
			if (i == labels.length - 1) {
				labels[i].setText(" ");
			}
		}

		// In the example above, firstDay is 9 and lastDay is 41; indexOf and valueChanged use
		// these to tell day cells from header and blank cells.
		firstDay = space - 1;
		lastDay = lastDayOfMonth + space;

		// The loop left c on the last day of the displayed month, so the month name comes from
		// that month.
		final SimpleDateFormat format = new SimpleDateFormat("MMMM");
		monthLabel.setText(format.format(c.getTime()));
		yearLabel.setText("" + year);
	}

	/**
	 * Listeners are kept in JComponent's listenerList and notified by fireActionEvent.
	 */
	public void addActionListener(final ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(final ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Builds a new ActionEvent, with this panel as source and the given command, for each
	 * registered ActionListener, walking the list from the end. The list stores class and listener
	 * in pairs, hence the step of two. Modifiers are copied from a mouse or action event and
	 * otherwise default to 1001.
	 */
	protected void fireActionEvent(final AWTEvent e,
			final String cmd) {
		int modifieres = 1001;
		if (e instanceof MouseEvent) {
			modifieres = ((MouseEvent) e).getModifiers();
		}
		if (e instanceof ActionEvent) {
			modifieres = ((ActionEvent) e).getModifiers();
		}

		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				final ActionEvent action = new ActionEvent(JCalendarPanel.this,
						1, cmd, modifieres);
				((ActionListener) listeners[i + 1]).actionPerformed(action);
			}
		}
	}

	/**
	 * Only delegates; the visual update happens in updateEnableState, reached through the enabled
	 * property listener registered in init.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
	}

	/**
	 * Greys or blackens the outer borders and toggles the navigation buttons, labels and today
	 * button together. The day grid is not changed, and the today button here follows only the
	 * enabled state, without the range check of updateTodayButton.
	 */
	private void updateEnableState() {
		final boolean active = isEnabled();
		final Color color = active ? Color.black : Color.gray; 
		final Border border = new LineBorder(color);
		navPanel.setBorder(border);
		buttonPanel.setBorder(border);
		panel.setBorder(border);
		super.setBorder(border);
		today.setEnabled(active);
		previosMonth.setEnabled(active);
		nextMonth.setEnabled(active);
		previosYear.setEnabled(active);
		nextYear.setEnabled(active);
		monthLabel.setEnabled(active);
		yearLabel.setEnabled(active);
	}

	/**
	 * Bounds are exclusive, so a date equal to either bound is outside. A null bound leaves that
	 * side open, so a range with two null bounds accepts every date.
	 */
	private static class DateRange {
		private Date date1 = null;
		private Date date2 = null;
		public DateRange(Date date1, Date date2) {
			this.date1 = date1;
			this.date2 = date2;
		}
		public boolean isInRange(Date date) {
			boolean status = true;
			if ((date1 != null) && (!(date.after(date1)))) {
				status = false;
			}
			if ((date2 != null) && (!(date.before(date2)))) {
				status = false;
			}
			return status;
		}
	}

	/**
	 * Turns mouse activity on dayPanel into selection changes. Hovering selects the cell under the
	 * pointer, and pressing an enabled day stores its bounds. Dragging keeps or clears that
	 * selection depending on whether the pointer stays inside those bounds, and releasing inside
	 * them commits the pick.
	 */
	private class CalendarMouseListener extends MouseAdapter implements
			MouseMotionListener {

		private Rectangle selectedComponentRect;

		/**
		 * Have the selection model clear the selections
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			selectionModel.setSelectionInterval(-1, -1);
		}

		/**
		 * If the mouse is pressed on one of the enabled days on the calendar,
		 * the day is selected and the bounds of its panel are stored. These
		 * bounds determine how the selection behaves when the mouse is
		 * dragged or released.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			JPanel panel = (JPanel) e.getSource();
			// getComponentAt on dayPanel returns the cell's wrapper panel under the point, whose
			// child 0 is the day label.
			JPanel p = (JPanel) panel.getComponentAt(e.getPoint());
			selectedComponentRect = null;

			// Blank cells and days outside the range have disabled labels, so pressing them starts
			// nothing and leaves the stored bounds null.
			if (p.getComponent(0).isEnabled() == false) {
				return;
			}
			int index = indexOf(p);
			if (index != -1) {
				selectedComponentRect = p.getBounds();
				selectionModel.setSelectionInterval(index, index);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Commits only when the press started on a day, the release is still inside that cell,
			// and valueChanged has a date for the selection; dragging off the cell clears the
			// selection and with it choosedDate.
			if ((selectedComponentRect != null) &&
				(selectedComponentRect.contains(e.getPoint())) &&
				(choosedDate != null)) {
				currentSelectedDate = choosedDate;
				fireActionEvent(e, DEFAULT_ACTION_COMMAND);
			}

		}

		/**
		 * Keep the pressed day selected while the mouse is dragged over it
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			// Return if for some reason the mouse down wasn't on a day panel
			if (selectedComponentRect == null) {
				return;
			}

			// If the mouse button has been dragged off the day panel, then
			// clear any selection.
			if (! selectedComponentRect.
					contains(e.getPoint())) {
				selectionModel.clearSelection();
			}
			else {
				// If the mouse is still on the original day than set
				// selection.
				Component c = dayPanel.getComponentAt(
						selectedComponentRect.getLocation());
				int index = indexOf(c);
				if (index != -1) {
					selectionModel.setSelectionInterval(index, index);
				}
			}
		}

		/**
		 * Give visual feedback that a day is being selected. The day that is
		 * moused over will be set as selected.
		 */
		@Override
		public void mouseMoved(MouseEvent e) {
			JPanel panel = (JPanel) e.getSource();
			JPanel p = (JPanel) panel.getComponentAt(e.getPoint());

			// Hover selection depends only on the grid span, so disabled days also get the
			// selection border; only mousePressed checks whether a day is enabled.
			int index = indexOf(p);
			if (index != -1) {
				selectionModel.setSelectionInterval(index, index);
			}
		}
	}

//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private JPanel buttonPanel;
	/**
	 * Holds the 49 cell panels in grid order, so a child index equals the index into labels and
	 * panels.
	 */
	private JPanel dayPanel;
	private JLabel monthLabel;
	private JPanel navPanel;
	private JButton nextMonth;
	private JButton nextYear;
	private JPanel panel;
	private JButton previosMonth;
	private JButton previosYear;
	private JButton today;
	private JLabel yearLabel;
	// End of variables declaration//GEN-END:variables

}
