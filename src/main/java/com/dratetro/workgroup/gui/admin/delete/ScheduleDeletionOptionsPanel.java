/*
 * Builds the admin form that edits a scheduled-deletion setup: a master checkbox, two option
 * checkboxes, a "permanent delete after N days" row and a vertical list of SlotPanel time windows.
 * fromModel fills every control from a DeletionSchedule and toModel reads them back into a new
 * one, so a caller loads with fromModel, lets the user edit, then calls toModel. updateEnableState
 * and updateSlots keep the enable states consistent. They run from the master checkbox, from
 * setEnabled on this panel and whenever a slot is added or removed. The byDayCapable and
 * defaultSchedule flags decide whether each slot's week-day boxes can be edited.
 */
package com.dratetro.workgroup.gui.admin.delete;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionRule;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule.Weekday;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSlot;

public class ScheduleDeletionOptionsPanel extends JPanel {
    
    /** Updates the enable state of the panel when the user settings checkbox changes */
    private class EnableHandler implements ChangeListener {
        
        private Map<Component,Boolean> state;
        
        /* (non-Javadoc)
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // Passes the checkbox state itself as the enable flag, so unchecking greys out every
            // sub-option and slot without looking at the panel's own enabled state.
            boolean newValue = userSettingsEnabled.isSelected();
            updateEnableState(newValue);
        }
    }

    /**
     * Master switch: when it is cleared, toModel returns a fresh DeletionSchedule and ignores
     * every other control.
     */
    private final JCheckBox userSettingsEnabled;
    private final JCheckBox deleteDuringBackup;
    private final JCheckBox deleteAssetMediaAssoc;
    /**
     * Holds the day counts 1 to 30 and sits between the two halves of the permanent-delete
     * sentence.
     */
    private final JComboBox dayBox;
    private final JCheckBox permanentDelete;
    private Box slotPanel;
    private JButton newSlot;
    /**
     * Rules taken from the displayed schedule in fromModel and added back unchanged by toModel; no
     * control edits them.
     */
    private Set<DeletionRule> generalRules;
    /**
     * While false, the week-day boxes of every slot stay disabled; see createSlot, updateSlots and
     * setByDayCapable.
     */
    private boolean byDayCapable = false;

    /**
     * Mirrors isDefaultSchedule of the last non-null schedule given to fromModel; it sets the
     * master checkbox and, with byDayCapable, whether week days are editable.
     */
    private boolean defaultSchedule = true;

    static Insets DEF_INSETS = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

    /**
     * Same as DEF_INSETS but with 30 extra pixels on the left, which indents the sub-options under
     * the master checkbox.
     */
    static Insets OFFSET_INSETS = new Insets(DEF_INSETS.top, DEF_INSETS.left + 30, DEF_INSETS.bottom, DEF_INSETS.right);

    public ScheduleDeletionOptionsPanel() {
        super(new BorderLayout());
        userSettingsEnabled = new JCheckBox(localize("enabled"));
        userSettingsEnabled.setSelected(true);
        userSettingsEnabled.getModel().addChangeListener(new EnableHandler());
        deleteDuringBackup = new JCheckBox(localize("deleteDuringBackup"));
        // The message is formatted with the marker itself as argument and split at it. The first
        // half becomes the checkbox text and the second half a label after the day box. The
        // message must contain the marker, since a missing one gives index -1 and substring
        // throws.
        String text = localize("permanentDelete", "{0}");
        int index = text.indexOf("{0}");
        String textBeforePlaceholder = text.substring(0, index);
        String textAfterPlaceholder = text.substring(index + "{0}".length());
        deleteAssetMediaAssoc = new JCheckBox(localize("deleteAssetMediaAssoc"));
        permanentDelete = new JCheckBox(textBeforePlaceholder);
        JLabel permanentDeleteSecond = new JLabel(textAfterPlaceholder);
        newSlot = new JButton(localize("newSlot"));
        newSlot.addActionListener(new CreateNewSlot());
        dayBox = new JComboBox(daysArray());
        dayBox.setEnabled(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = DEF_INSETS;
        gbc.weightx = 1d;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        JPanel panel = new JPanel(new GridBagLayout());
        
        // 1st level,
        panel.add(userSettingsEnabled, gbc);

        // 2nd level, this will be sub-options
        gbc.insets = OFFSET_INSETS;
        panel.add(deleteDuringBackup, gbc);
        panel.add(deleteAssetMediaAssoc, gbc);

        // Special case, remove padding on day box
        gbc.gridwidth = 1;
        gbc.weightx = -1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        // The checkbox, day box and trailing label share one row with no insets between them, so
        // they read as one sentence; the label takes REMAINDER to close the row.
        gbc.insets = new Insets(OFFSET_INSETS.top, OFFSET_INSETS.left, OFFSET_INSETS.bottom, 0);
        panel.add(permanentDelete, gbc);
        gbc.insets = new Insets(OFFSET_INSETS.top, 0, OFFSET_INSETS.bottom, 0);
        panel.add(dayBox, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(permanentDeleteSecond, gbc);
        
        // Expand!
        gbc.weightx = 1d;
        gbc.weighty = 1d;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The left inset works out to 30 (OFFSET_INSETS left minus DEF_INSETS left), and weighty
        // gives the slot list all spare height.
        gbc.insets = new Insets(OFFSET_INSETS.top, OFFSET_INSETS.left - DEF_INSETS.left, 0, 0);
        // createSlotPanelContainer also stores this Box in the slotPanel field, so the local and
        // the field are the same container.
        Box slotPanel = createSlotPanelContainer();
        panel.add(slotPanel, gbc);

        // Button!
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = OFFSET_INSETS;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        panel.add(newSlot, gbc);
        add(panel);
        // Handler that updates all elements when the enabled state changes
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
        
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Calling setEnabled on this panel reaches every child through updateEnableState;
                // fromModel uses this to disable the whole form when there is nothing to show.
                boolean enabled = isEnabled();
                updateEnableState(enabled);
            }
        });
        
        permanentDelete.getModel().addChangeListener(new ChangeListener() {
            
            @Override
            public void stateChanged(ChangeEvent e) {
                boolean enabled = isEnabled();
                // Uses the same three-way condition as updateEnableState, so toggling permanent
                // delete alone updates the day box.
                dayBox.setEnabled(userSettingsEnabled.isSelected() && enabled && permanentDelete.isSelected());
            }
        });
        
        // Runs last because fromModel uses the slot container, the day box and the listeners built
        // above; afterwards the list holds at least one slot.
        fromModel(new DeletionSchedule(), null); // Fill!
    }
    
    /**
     * Create a slot panel with its week day boxes enabled according to the current state.
     * @return the new slot panel
     */
    private SlotPanel createSlot() {
        SlotPanel sp = new SlotPanel();
        // Week days are editable only when byDayCapable is set and the schedule is not the default
        // one.
        sp.setWeekDaysEnabled(isByDayCapable() && ! isDefaultSchedule());
        return sp;
    }

    private Box createSlotPanelContainer() {
        slotPanel = Box.createVerticalBox();
        slotPanel.setBorder(DeleteBehaviorAdminScreen.createBorder(localize("slots")));
        slotPanel.setBackground(Color.RED);
        // Any add or remove recomputes the remove buttons, because whether a slot may be removed
        // depends on how many slots there are.
        slotPanel.addContainerListener(new ContainerAdapter() {
            
            @Override
            public void componentAdded(ContainerEvent e) {
                updateSlots(isEnabled());
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                updateSlots(isEnabled());
            }
        });
        return slotPanel;
    }
    
    private void updateEnableState(boolean enabled) {
        deleteDuringBackup.setEnabled(enabled);
        deleteAssetMediaAssoc.setEnabled(enabled);
        newSlot.setEnabled(enabled);
        // The day box needs the master checkbox, the given flag and the permanent-delete checkbox
        // all true; the other controls follow the flag alone.
        dayBox.setEnabled(userSettingsEnabled.isSelected() && enabled && permanentDelete.isSelected());
        permanentDelete.setEnabled(enabled);
        
        updateSlots(enabled);
    }

    /**
     * @return the day counts 1 to 30
     */
    private Object[] daysArray() {
        Object[] days = new Object[30];
        for (int i = 1; i <= 30; i++) {
            days[i - 1] = i;
        }
        return days;
    }

    private void updateSlots(boolean en) {
        // Remove buttons are enabled only when there is more than one slot and en is true, so a
        // lone slot can never be removed.
        boolean enabled = (slotPanel.getComponentCount() > 1 && en);
        for (Component comp : slotPanel.getComponents()) {
            if (comp instanceof SlotPanel) {
                SlotPanel panel = (SlotPanel) comp;
                panel.setEnabled(en);
                // Must come after setEnabled, because the SlotPanel enable listener switches its
                // remove button on together with its spinners.
                panel.setRemoveEnabled(enabled);
                // Unlike createSlot, this ignores defaultSchedule and uses only byDayCapable and
                // the flag.
                panel.setWeekDaysEnabled(isByDayCapable() && en);
            }
        }
    }

    public boolean isByDayCapable() {
        return byDayCapable;
    }

    public boolean isDefaultSchedule() {
        return defaultSchedule;
    }

    /**
     * @param byDayCapable
     *            the byDayCapable to set
     */
    public void setByDayCapable(boolean byDayCapable) {
        // Only a real change touches the slots, and existing slots get the same rule that
        // createSlot uses for new ones.
        if (this.byDayCapable != byDayCapable) {
            this.byDayCapable = byDayCapable;
            for (Component comp : slotPanel.getComponents()) {
                if (comp instanceof SlotPanel) {
                    ((SlotPanel) comp).setWeekDaysEnabled(byDayCapable && ! defaultSchedule);
                }
            }
        }
    }

    public void fromModel(DeletionSchedule current, DeletionSchedule saved) {
        // Clear it all
        DeletionSchedule display = null;
        if (current != null) {
            // If current is the default schedule, the saved one is shown instead. With a null
            // current, display stays null, defaultSchedule keeps its old value and the form is
            // disabled.
            display = (current.isDefaultSchedule() ? saved : current);
            defaultSchedule = current.isDefaultSchedule();
        }
        setEnabled(display != null);
        userSettingsEnabled.setEnabled(display != null);
        // Old slots are dropped before the new ones are added, so slots never pile up across
        // calls.
        slotPanel.removeAll();
        slotPanel.revalidate();
        dayBox.setSelectedItem(0);
        deleteDuringBackup.setSelected(false);
        deleteAssetMediaAssoc.setSelected(false);
        if (display != null) {
            // Take from the model
            int ruleDeletedDaysAgo = display.getDeleteOlderThanDays();
            // Zero or less means no permanent deletion: the box shows 1 and the checkbox is
            // cleared. A value of 7 selects 7 and checks the box.
            if (ruleDeletedDaysAgo > 0) {
                dayBox.setSelectedItem(ruleDeletedDaysAgo);
            } else {
                dayBox.setSelectedItem(1);
            }
            permanentDelete.setSelected(ruleDeletedDaysAgo > 0);
            deleteDuringBackup.setSelected(display.isDeleteDuringBackup());
            deleteAssetMediaAssoc.setSelected(display.isDeleteMedia());
            generalRules = display.getRules();
            Map<DeletionSlot, EnumSet<Weekday>> slots = display.getDaysBySlot();
            // Each map entry gets one SlotPanel; an empty map or a missing schedule still yields
            // one blank slot.
            if (slots.size() > 0) {
                for (Entry<DeletionSlot, EnumSet<Weekday>> entry : slots.entrySet()) {
                    DeletionSlot slot = entry.getKey();
                    EnumSet<Weekday> weekday = entry.getValue();
                    SlotPanel panel = createSlot();
                    applyToSlotPanel(panel, slot, weekday);
                    slotPanel.add(panel);
                }
            } else { // Create one aswell!
                slotPanel.add(createSlot());
            }
        } else { // Create one aswell!
            slotPanel.add(createSlot());
        }
        // The explicit updateEnableState call covers the case where setSelected leaves the
        // checkbox unchanged and so fires no change event.
        userSettingsEnabled.setSelected(!isDefaultSchedule());
        updateEnableState(!isDefaultSchedule());
    }

    /**
     * @param panel
     * @param slot
     * @param weekday
     */
    private void applyToSlotPanel(SlotPanel panel, DeletionSlot slot, EnumSet<Weekday> weekday) {
        // A slot with no day set is treated as covering the whole week.
        if (weekday == null) {
            weekday = DeletionSchedule.ALL_WEEK;
        }
        panel.setFromHour(slot.getStart().getHourOfDay());
        panel.setFromMinute(slot.getStart().getMinute());
        panel.setToHour(slot.getStop().getHourOfDay());
        panel.setToMinute(slot.getStop().getMinute());
        panel.setSelectedWeekDays(weekday);
    }

    public DeletionSchedule toModel() throws CommandFailedException {
        // A disabled panel returns null; a cleared master checkbox returns a new DeletionSchedule
        // with nothing from the form.
        if (isEnabled()) {
            if (!userSettingsEnabled.isSelected()) {
                return new DeletionSchedule();
            }
            int ruleDeleteDayAgo = 0;
            // Permanent delete off gives 0 days. Otherwise the chosen item, 1 to 30, is parsed
            // from its text.
            if (permanentDelete.isSelected()) {
                String selectedItem = dayBox.getSelectedItem().toString();
                ruleDeleteDayAgo = Integer.valueOf(selectedItem);
            }
            DeletionSchedule model = new DeletionSchedule(deleteDuringBackup.isSelected(),
                    deleteAssetMediaAssoc.isSelected(), ruleDeleteDayAgo, isByDayCapable());

            // Add "general" rules
            model.addAllRules(generalRules);

            for (Component comp : slotPanel.getComponents()) {
                if (comp instanceof SlotPanel) {
                    SlotPanel panel = (SlotPanel) comp;
                    TimeOfDay from = new TimeOfDay(panel.getFromHour(), panel.getFromMinute());
                    int toHour = panel.getToHour();
                    int toMinute = panel.getToMinute();
                    // The spinner allows 24 as the end of day, and it is stored as 23:59, so 22:00
                    // to 24:00 becomes 22:00 to 23:59.
                    if (toHour == 24) {
                        toHour = 23;
                        toMinute = 59;
                    }
                    TimeOfDay to = new TimeOfDay(toHour, toMinute);
                    Set<Weekday> selectedWeekDays = panel.getSelectedWeekDays();
                    // One slot with no week day checked aborts the whole conversion with a
                    // localized error.
                    if (selectedWeekDays.isEmpty()) {
                        throw CommandFailedException.format(
                                AdminLocalization.getInstance(), 
                                "ScheduleDeletionOptionsPanel.ScheduleDeletionOptionsPanel.emptyWeekDaySelectionException"); 
                    }
                    try {
                        model.addSlot(new DeletionSlot(from, to), selectedWeekDays);
                    } catch (IllegalArgumentException e) {
                        throw new CommandFailedException("Error when adding slot from " + from + " to " + to + " - "
                                + e.getMessage(), e);
                    }
                }
            }
            return model;
        } else {
            return null;
        }
    }

    /**
     * Create a new slot panel.
     */
    private class CreateNewSlot implements ActionListener {

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
         * )
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The container listener refreshes the remove buttons, and revalidate lays out the new
            // row.
            slotPanel.add(createSlot());
            slotPanel.revalidate();
        }
    }

    public String getTitle() {
        return localize("title");
    }
    
    static String localize(String key, Object ... args) {
        // Every key gets the class-name prefix, so "title" looks up
        // "ScheduleDeletionOptionsPanel.title".
        return AdminLocalization.getInstance().formatMessage("ScheduleDeletionOptionsPanel." + key, args);
    }

}
