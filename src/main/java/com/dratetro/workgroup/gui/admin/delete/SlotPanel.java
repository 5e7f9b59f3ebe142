/*
 * Shows one deletion time window as a row of from/to hour and minute spinners, one checkbox per
 * week day and a remove button. The owning panel creates it, fills it through the setters and
 * reads it through the getters. ValidateSpan keeps the end time no earlier than the start whenever
 * any spinner changes. Enabling the panel enables its spinners and remove button, while
 * setWeekDaysEnabled switches the day boxes separately. The remove button takes the panel out of
 * its parent container unless it is the only child.
 */
package com.dratetro.workgroup.gui.admin.delete;

import static com.dratetro.workgroup.gui.admin.delete.ScheduleDeletionOptionsPanel.DEF_INSETS;
import static com.dratetro.workgroup.gui.admin.delete.ScheduleDeletionOptionsPanel.localize;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule.Weekday;

/** Represents the data of a slot */
class SlotPanel extends JPanel {
    
    final JSpinner fromHour = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    final JSpinner fromMin = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
    
    /**
     * The end hour goes up to 24 so a window can run to the end of the day; ValidateSpan forces
     * the minute to 0 at 24, and toModel turns 24:00 into 23:59.
     */
    final JSpinner toHour = new JSpinner(new SpinnerNumberModel(0, 0, 24, 1));
    final JSpinner toMin = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));

    final JButton remove = new JButton(localize("removeSlot"));
    
    /**
     * One box per day of DeletionSchedule.ALL_WEEK, in that order, each carrying its Weekday in
     * the "weekday" client property.
     */
    final List<JCheckBox> dayBoxes = new ArrayList<JCheckBox>();
    
    /**
     * The four spinners that share the span validator and the two-digit editor.
     */
    final Collection<JSpinner> spinnerList = Arrays.asList(fromHour, fromMin, toHour, toMin);

    SlotPanel() {
        super(new GridBagLayout());
        JLabel fromLabel = new JLabel(localize("from"));
        JLabel toLabel = new JLabel(localize("to"));
        for (Weekday weekday : DeletionSchedule.ALL_WEEK) {
            // localize adds its own prefix, so the final key is
            // "ScheduleDeletionOptionsPanel.ScheduleDeletionOptionsPanel.WeekDay." followed by the
            // day.
            String dayName = localize("ScheduleDeletionOptionsPanel.WeekDay." + weekday.toString());
            // Every day starts checked, so a new slot covers the whole week until the user changes
            // it.
            JCheckBox dayBox = new JCheckBox(dayName, true);
            // Storing the enum on the box lets getWeekDayFor map a box back to its day without
            // relying on its position or label.
            dayBox.putClientProperty("weekday", weekday);
            dayBoxes.add(dayBox);
        }
        layout(fromLabel, toLabel, dayBoxes);
        initHandler();
    }
    
    private void initHandler() {
        remove.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button removes this slot itself, and the parent's container listener then
                // refreshes the other slots' remove buttons.
                updateRemoveButton();
            }
        });
        // One validator instance serves all four spinners, since it rereads every value on each
        // change.
        ValidateSpan validator = new ValidateSpan();
        for (JSpinner sp : spinnerList) {
            sp.addChangeListener(validator);
            installEditor(sp);
        }
        
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
        
            public void propertyChange(PropertyChangeEvent evt) {
                // Day boxes are left out here; their state comes only from setWeekDaysEnabled.
                boolean enabled = isEnabled();
                fromHour.setEnabled(enabled);
                fromMin.setEnabled(enabled);
                toHour.setEnabled(enabled);
                toMin.setEnabled(enabled);
                remove.setEnabled(enabled);
            }
        });
    }
    
    /** Set 00 format */
    private void installEditor(JSpinner spinner) {
        // The "00" pattern pads single digits with a leading zero, so 5 shows as 05.
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "00");
        spinner.setEditor(editor);
        editor.getTextField().addFocusListener(new SelectAllHandler(editor));
    }

    /**
     * Removes this slot from its parent unless it is the last one.
     */
    private void updateRemoveButton() {
        JComponent parent = (JComponent)getParent();
        // A parent holding only this slot keeps it, so at least one slot always remains.
        if(parent.getComponentCount() > 1) {
            parent.remove(this);
            parent.revalidate();
        }
    }
    
    public void setRemoveEnabled(boolean e) {
        remove.setEnabled(e);
    }

    /**
     * @param fromLabel
     * @param toLabel
     * @param dayBoxes
     */
    private void layout(JLabel fromLabel, JLabel toLabel, List<JCheckBox> dayBoxes) {
        JLabel fromColonLabel= new JLabel(":");
        JLabel toColonLabel = new JLabel(":");
        
        // The colon labels get no side insets, so hour, colon and minute sit close together.
        Insets fieldInsets = new Insets(DEF_INSETS.top, 0, DEF_INSETS.bottom, DEF_INSETS.right);
        Insets narrowInsets = new Insets(DEF_INSETS.top, 0, DEF_INSETS.bottom, 0);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = DEF_INSETS;
        add(fromLabel, gbc);
        add(fromHour, gbc);
        gbc.insets = narrowInsets;
        add(fromColonLabel, gbc);
        gbc.insets = fieldInsets;
        add(fromMin, gbc);
        
        gbc.insets = DEF_INSETS;
        add(toLabel, gbc);
        add(toHour, gbc);
        gbc.insets = narrowInsets;
        add(toColonLabel, gbc);
        gbc.insets = fieldInsets;
        add(toMin, gbc);

        double dayBoxWidth = 0.0;
        double dayBoxHeight = 0.0;
        // Finds the largest preferred width and height over all day boxes. Each box is then given
        // that size, so day names of different lengths line up in equal columns.
        for (JCheckBox dayBox : dayBoxes) {
            if(dayBox.getPreferredSize().getWidth() > dayBoxWidth) {
                dayBoxWidth = dayBox.getPreferredSize().getWidth();
            }
            if(dayBox.getPreferredSize().getHeight() > dayBoxHeight) {
                dayBoxHeight = dayBox.getPreferredSize().getHeight();
            }
        }
        // All day boxes get the size of the largest one
        Dimension dayBoxDimension = new Dimension();

        dayBoxDimension.setSize(dayBoxWidth, dayBoxHeight);

        // Only the first day box gets a 15 pixel gap on its left; the loop switches to narrow
        // insets after it.
        gbc.insets = new Insets(DEF_INSETS.top, 15,
                DEF_INSETS.bottom, DEF_INSETS.right);
        for (JCheckBox dayBox : dayBoxes) {
            dayBox.setPreferredSize(dayBoxDimension);
            add(dayBox, gbc);
            gbc.insets = narrowInsets;
        }
        // A 30 pixel gap separates the remove button from the day boxes.
        gbc.insets = new Insets(DEF_INSETS.top, 30, DEF_INSETS.bottom, DEF_INSETS.right);
        add(remove, gbc);
    }
    
    /**
     * Enables or disables the week day boxes.
     * 
     * @param enabled
     */
    public void setWeekDaysEnabled(boolean enabled) {
        for (JCheckBox box : dayBoxes) {
            box.setEnabled(enabled);
        }
    }
    
    /**
     * Set the selected week days.
     * 
     * @param selection
     */
    public void setSelectedWeekDays(EnumSet<Weekday> selection) {
        for (JCheckBox box : dayBoxes) {
            Weekday weekDayFor = getWeekDayFor(box);
            // Every box is set, not just those in the selection, so days missing from it are
            // cleared.
            box.setSelected(selection.contains(weekDayFor));
        }
    }
    
    /**
     * @return all the selected days.
     */
    public Set<Weekday> getSelectedWeekDays() {
        // Builds a new set on each call; it is empty when no box is checked, which toModel
        // rejects.
        Set<Weekday> selected = new HashSet<Weekday>(DeletionSchedule.ALL_WEEK .size());
        for (JCheckBox box : dayBoxes) {
            if (box.isSelected()) {
                Weekday day = getWeekDayFor(box);
                selected.add(day);
            }
        }
        return selected;
    }
    
    /**
     * @param box
     * @return the week day stored on the box
     */
    private Weekday getWeekDayFor(JCheckBox box) {
        return (Weekday) box.getClientProperty("weekday");
    }

    public int getFromHour() {
        try {
            // The spinner value is parsed from its text, and anything that does not parse gives 0.
            return Integer.valueOf(fromHour.getValue().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getFromMinute() {
        try {
            return Integer.valueOf(fromMin.getValue().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getToHour() {
        try {
            return Integer.valueOf(toHour.getValue().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getToMinute() {
        try {
            return Integer.valueOf(toMin.getValue().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param hourOfDay
     */
    public void setFromHour(int hourOfDay) {
        this.fromHour.setValue(hourOfDay);        
    }
    /**
     * @param minute
     */
    public void setFromMinute(int minute) {
        this.fromMin.setValue(minute);
    }
    /**
     * @param hourOfDay
     */
    public void setToHour(int hourOfDay) {
        this.toHour.setValue(hourOfDay);
    }
    /**
     * @param minute
     */
    public void setToMinute(int minute) {
        this.toMin.setValue(minute);
    }
    
    /**
     * In spinners, by default focus is gained by an arrow with the value still but we would like
     * to select it when focus is gained. Meaning that all characters are selected, putting a 12
     * instead of 1 will make it 12 and not 112 or 121 or...
     * 
     */
    private static class SelectAllHandler implements FocusListener {
        
        /** Saved from construction for later */
        private final NumberEditor editor;

        /**
         * Will bind on a number editor so that all the text will get "selected"
         * when focused
         */
        public SelectAllHandler(NumberEditor editor) {
            this.editor = editor;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent
         * )
         */
        @Override
        public void focusGained(FocusEvent e) {
            // Do it later when it's fully setup
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    editor.getTextField().selectAll();
                }
            });
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        @Override
        public void focusLost(FocusEvent e) {
            // Noop
        }
    }
    
    /**
     * Validate that the span of time is positive.
     * 
     */
    private class ValidateSpan implements ChangeListener {
        /* (non-Javadoc)
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // Each setter fires this listener again, and the nested call sees the corrected value.
            // With from 10:30 and to 09:00, the to hour becomes 10 and then the to minute becomes
            // 30, giving 10:30.
            if (getToHour() < getFromHour()) {
                setToHour(getFromHour());
            }
            if ((getToHour() == getFromHour()) && (getToMinute() < getFromMinute())) {
                setToMinute(getFromMinute());
            }
            // At hour 24 the minute is forced to 0, so the latest possible end is 24:00.
            if (getToHour() == 24) {
                setToMinute(0);
            }
        }
    }
}
