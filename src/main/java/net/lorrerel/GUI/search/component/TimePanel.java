/*
 * A Swing panel that edits a time criterion through a combo box of localized labels, two calendar
 * fields and an argument chooser. The selection mode picks which label list the combo box offers.
 * An item listener shows only the inputs the chosen label needs. The is/set method pairs query and
 * change the selection, while the getters and setters for times and the argument read and fill the
 * inputs.
 */
package net.lorrerel.GUI.search.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JCalendarField;

import org.jetbrains.annotations.NonNls;

class TimePanel extends JPanel {
    /**
     * Labels are fetched once, when the class loads. The combo box is built from arrays of these
     * same String objects, so the listener's identity comparisons (==) match the items it
     * receives.
     */
    protected static final String ANYTIME = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Anytime");
    protected static final String BEFORE = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Before");
    protected static final String AFTER = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.After");
    protected static final String TODAY = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Today");
    protected static final String BETWEEN = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Between");
    protected static final String WITH_IN = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Within");
    protected static final String NOT_WITH_IN
            = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Not_Within");
    protected static final String YOUNGER = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Younger");
    protected static final String OLDER = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Older");
    protected static final String IS = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Is");
    protected static final String IS_NOT = localize("net.lorrerel.GUI.SearchDialog.TimeComboBoxEntries.Is_not");

    /**
     * SIMPLE list: absolute date criteria only, with no relative or age entries.
     */
    private static final String[] timeSelections = new String[]{
        ANYTIME,
        TODAY,
        BEFORE,
        BETWEEN,
        AFTER,
        IS,
        IS_NOT
    };

    /**
     * EXTENDED list: the SIMPLE entries plus WITH_IN and NOT_WITH_IN, whose value comes from the
     * argument chooser rather than a date.
     */
    private static final String[] exTimeSelections = new String[]{
        ANYTIME,
        TODAY,
        BEFORE,
        BETWEEN,
        AFTER,
        IS,
        IS_NOT,
        WITH_IN,
        NOT_WITH_IN
    };

    /**
     * AGE list: only anytime, younger and older, and the last two use the argument chooser.
     */
    private static final String[] ageTimeSelections = new String[] {
        ANYTIME,
        YOUNGER,
        OLDER
    };

    enum TimeSelectionsMode {
        SIMPLE,
        EXTENDED,
        AGE
    }

    /**
     * Static map shared by all panels. Every constructor puts the same three entries, so its
     * content stays the same after the first call.
     */
    private static final Map<TimeSelectionsMode, String[]> TIME_SELECTIONS = new HashMap<TimeSelectionsMode, String[]>();

    /**
     * Names given with setName to the panel and its child components.
     */
    static final String PANEL_NAME = "time.panel";
    static final String TIME_COMBO_BOX = "time.panel.time.criteria.combobox";
    static final String WITHIN_TIME_COMBO_BOX = "time.panel.time.within.combobox";
    static final String BEGINS_CALENDAR_FIELD = "time.panel.begins.calendar.field";
    static final String ENDS_CALENDAR_FIELD = "time.panel.ends.calendar.field";

    private JComboBox timeBox;
    private ArgumentChooser withinArgumentBox;
    protected JCalendarField timeField;
    protected JCalendarField timeField2;

    private static String localize(@NonNls final String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    public TimePanel() {
        this(new ArgumentListModel());
    }

    public TimePanel(final ArgumentListModel model) {
        // The mode follows the model's size. A model holding 3 arguments gives EXTENDED, while an
        // empty one gives SIMPLE, because the within entries need arguments to choose from. AGE is
        // reachable only through the three-argument constructor.
        this(model, model.getSize() > 0 ? TimeSelectionsMode.EXTENDED : TimeSelectionsMode.SIMPLE);
    }

    public TimePanel(final ArgumentListModel model, final TimeSelectionsMode timeSelectionsMode) {
        // The map is filled before the null checks, so it is populated even when the constructor
        // then throws.
        TIME_SELECTIONS.put(TimeSelectionsMode.SIMPLE, timeSelections);
        TIME_SELECTIONS.put(TimeSelectionsMode.EXTENDED, exTimeSelections);
        TIME_SELECTIONS.put(TimeSelectionsMode.AGE, ageTimeSelections);

        if (model == null) {
            throw new NullPointerException("model");
        }
        
        if (timeSelectionsMode == null) {
            throw new NullPointerException("timeSelectionsMode");
        }

        this.setName(PANEL_NAME);
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);

        final String[] timeSelections =  TIME_SELECTIONS.get(timeSelectionsMode);

        timeBox = new JComboBox(timeSelections);
        timeBox.setName(TIME_COMBO_BOX);
        timeBox.setOpaque(false);

        withinArgumentBox = new ArgumentChooser(model);
        withinArgumentBox.setName(WITHIN_TIME_COMBO_BOX);
        withinArgumentBox.setOpaque(false);
        // The chooser and both calendar fields start hidden. ANYTIME is first in every list and is
        // selected at construction, before the listener exists, so no event fires, and ANYTIME
        // needs no inputs anyway.
        withinArgumentBox.setVisible(false);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 2, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        this.add(timeBox, c);
        timeField = new JCalendarField((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT));
        timeField.setName(BEGINS_CALENDAR_FIELD);
        timeField.setVisible(false);
        timeField.setOpaque(false);

        c = new GridBagConstraints();
        c.insets = new Insets(0, 4, 2, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 1;
        c.gridy = 0;
        this.add(timeField, c);
        // timeField and withinArgumentBox share the cell at gridx 1. The listener never shows both
        // at once, so whichever one applies fills that cell.
        this.add(withinArgumentBox, c);
        timeField2 = new JCalendarField((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT));
        timeField2.setName(ENDS_CALENDAR_FIELD);
        timeField2.setVisible(false);
        
        // Reuses the constraints object, so timeField2 keeps the same insets, fill and weight but
        // moves to column 2.
        c.gridx = 2;
        c.gridy = 0;
        this.add(timeField2, c);

        timeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // DESELECTED events are ignored, so each change updates visibility once. For
                // example, BETWEEN shows both date fields and hides the chooser, OLDER hides both
                // dates and shows the chooser, and ANYTIME or TODAY hides all three.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final Object selection = e.getItem();
                    timeField.setVisible(selection == BEFORE || selection == BETWEEN ||
                            selection == AFTER || selection == IS || selection == IS_NOT);
                    timeField2.setVisible(selection == BETWEEN);
                    withinArgumentBox.setVisible(selection == WITH_IN || selection == NOT_WITH_IN ||
                            selection == YOUNGER || selection == OLDER);
                }
            }
        });
    }

    public boolean isTodaySearch() {
        // The is* methods compare the current selection with equals. The set* methods go through
        // setSelectedItem, which fires the listener, so input visibility follows.
        final Object time = timeBox.getSelectedItem();
        return TODAY.equals(time);
    }

    public void setTodaySearch() {
        timeBox.setSelectedItem(TODAY);
    }

    public boolean isAnyTimeSearch() {
        final Object time = timeBox.getSelectedItem();
        return ANYTIME.equals(time);
    }

    public void setAnytimeSearch() {
        timeBox.setSelectedItem(ANYTIME);
    }

    public boolean isBeforeSearch() {
        final Object time = timeBox.getSelectedItem();
        return BEFORE.equals(time);
    }

    public void setBeforeSearch() {
        timeBox.setSelectedItem(BEFORE);
    }

    public void setNotWithinSearch() {
        // An uneditable JComboBox ignores setSelectedItem for an item absent from its list. In
        // SIMPLE mode this call, like the younger and older setters, leaves the current selection
        // unchanged.
        timeBox.setSelectedItem(NOT_WITH_IN);
    }

    public void setWithinSearch() {
        timeBox.setSelectedItem(WITH_IN);
    }

    public void setYoungerSearch() {
        timeBox.setSelectedItem(YOUNGER);
    }

    public void setOlderSearch() {
        timeBox.setSelectedItem(OLDER);
    }

    public boolean isWithinSearch() {
        final Object time = timeBox.getSelectedItem();
        return WITH_IN.equals(time);
    }

    public boolean isNotWithinSearch() {
        final Object time = timeBox.getSelectedItem();
        return NOT_WITH_IN.equals(time);
    }

    public boolean isYoungerSearch() {
        final Object time = timeBox.getSelectedItem();
        return YOUNGER.equals(time);
    }

    public boolean isOlderSearch() {
        final Object time = timeBox.getSelectedItem();
        return OLDER.equals(time);
    }

    public boolean isAfterSearch() {
        final Object time = timeBox.getSelectedItem();
        return AFTER.equals(time);
    }

    public void setAfterSearch() {
        timeBox.setSelectedItem(AFTER);
    }

    public boolean isBetweenSearch() {
        final Object time = timeBox.getSelectedItem();
        return BETWEEN.equals(time);
    }

    public void setBetweenSearch() {
        timeBox.setSelectedItem(BETWEEN);
    }

    public void setExactSearch() {
        timeBox.setSelectedItem(IS);
    }

    public void setNegateExactSearch() {
        timeBox.setSelectedItem(IS_NOT);
    }

    public boolean isExactSearch() {
        final Object time = timeBox.getSelectedItem();
        return IS.equals(time);
    }

    public boolean isNegateExactSearch() {
        final Object time = timeBox.getSelectedItem();
        return IS_NOT.equals(time);
    }

    public void setTime1(final Date time) {
        timeField.setTime(time);
    }

    public void setTime2(final Date time) {
        timeField2.setTime(time);
    }

    public Date getTime1() {
        // The fields keep their values while hidden. A date entered for BETWEEN is still returned
        // here after switching to ANYTIME.
        return timeField.getTime();
    }

    public Date getTime2() {
        return timeField2.getTime();
    }

    public void setSelectedArgument(final Serializable element) {
        withinArgumentBox.setSelectedValue(element);
    }

    public Serializable getSelectedArgument() {
        // Requires the chooser to have a selected element, whose value is returned.
        return withinArgumentBox.getSelectedElement().getValue();
    }
}
