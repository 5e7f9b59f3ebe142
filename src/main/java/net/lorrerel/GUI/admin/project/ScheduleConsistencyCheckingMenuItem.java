/*
 * Provides an admin menu entry whose screen reads the server's consistency-check schedule, lets
 * the user edit it, and sends it back. On construction the screen builds a status panel, a
 * frequency panel and a time panel, then starts a background fetch that fills the controls from
 * the server's ConsistencySchedule. Item listeners on the enable box, the three frequency radio
 * buttons, the day boxes and the date combo keep dependent controls enabled or disabled and
 * recompute whether Save is allowed. Save turns the controls back into a DaySchedule plus start
 * and end times, wraps them in a SetConsistencyScheduleCommand and runs it in a keyed background
 * worker. Workers are cancelled when the screen leaves the component tree.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.admin.util.HourSpinner;
import net.lorrerel.GUI.admin.util.HourSpinnerListModel;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.ConsistencySchedule;
import net.lorrerel.JXDK.commands.DaySchedule;
import net.lorrerel.JXDK.commands.GetConsistencyScheduleCommand;
import net.lorrerel.JXDK.commands.SetConsistencyScheduleCommand;
import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.common.job.Dispatchers;

/**
 * ScheduleConsistencyCheckingMenuItem class used for performing 
 * ScheduleConsistencyChecking function.
 */
public class ScheduleConsistencyCheckingMenuItem extends AbstractAdminMenuItem
{
    /**
     * One queue shared by every instance of this menu item; only the save worker is given it, so
     * save commands from all screens run through the same executor.
     */
    private static final ExecutorService QUEUE_ID = Dispatchers.createQueue();
    
    /**
     * Constructor for ScheduleConsistencyCheckingMenuItem
     */
    public ScheduleConsistencyCheckingMenuItem() {
        super("    " + AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.MenuString"));
    }
    
    /**
     * Create the Admin Screen
     * 
     * @return a new Component containing the admin screen
     */
    public Component createScreen() {
        // A fresh screen per call, so each screen starts its own fetch of the schedule from the
        // server.
        return new ScheduleConsistencyCheckingScreen();
    }
    
    /**
     * Get the large icon of this menu item
     * 
     * @return the schedule consistency icon
     */
    @Override
    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SCHEDULE_CONSISTENCY");
    }
    
    /**
     * Inner, non-static class: its workers pass the enclosing menu item
     * (ScheduleConsistencyCheckingMenuItem.this) and use its display name and icon.
     */
    public class ScheduleConsistencyCheckingScreen extends AbstractAdminScreen
    {
        /**
         * Order matters: index i names daysCheckBoxes[i] and is matched with
         * DaySchedule.ALL_WEEK_DAYS.get(i) when saving and loading, so this list must follow that
         * list's weekday order.
         */
        private final String[]      DAYS  = {
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.mondayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.tuesdayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.wednesdayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.thursdayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.fridayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.saturdayCheckboxText"), 
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.sundayCheckboxText")
        };
        
        private JPanel scheduleConsPanel;
        private JCheckBox mConsistencyEnabled;
        private JButton mSave;
        
        private ButtonGroup mFrequencyGroup;
        private JRadioButton mDaily;
        private JRadioButton mOnTheseDays;
        private JRadioButton mMonthly;
        private JCheckBox[]         daysCheckBoxes;
        private JComboBox           mDateSelector;
        
        private HourSpinner             mStartTimeSpinner;
        private HourSpinner             mEndTimeSpinner;
        
        /**
         * Raw list of every control the enable box switches on and off together: the three radio
         * buttons, the seven day boxes, the date combo and both time spinners. It is filled while
         * the frequency and time panels are built; Save and the enable box itself are not in it.
         */
        private List                mEnableList;
        
        /**
         * constructor for creating a new ScheduleConsistencyCheckingScreen.
         */
        public ScheduleConsistencyCheckingScreen()
        {
            initComponents();
        }
        
        /**
         * The item listener that is tripped on a selection change and updates the save button state
         */
        private ItemListener applyItemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                setApplyEnabled();
            }
        };
        
        /**
         * init the ui components.
         */
        public void initComponents()
        {
            // Must exist before getFrequencyPanel and getTimePanel run, because both append
            // controls to it.
            mEnableList = new ArrayList();
            scheduleConsPanel = new JPanel();
            
            scheduleConsPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbConstraints = new GridBagConstraints();
            
            // Screen stuff below.  
            JPanel tablePanel = new JPanel();                        
            tablePanel.setLayout(new GridBagLayout());
            
            gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.weightx = 1.0;               
            // Panels stack vertically because each takes the REMAINDER of its row.
            scheduleConsPanel.add(getStatusPanel(), gbConstraints);
            
            gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.weightx = 1.0;                   
            scheduleConsPanel.add(getFrequencyPanel(), gbConstraints);
            
            gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.weightx = 1.0;
            scheduleConsPanel.add(getTimePanel(), gbConstraints);
            
            gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;   
            gbConstraints.weightx = 1.0;
            gbConstraints.weighty = 1.0;
            mSave = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.saveButtonText"));
            mSave.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.saveButtonToolTip"));
            scheduleConsPanel.add(mSave, gbConstraints);
            mSave.addActionListener(new AbstractAction()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    setConsistencySchedule();
                }                
            });
            
            // load everything.
            enableOnTheseDates(false);
            enableMonthlyDateSelector(false);
            // Asynchronous: it only starts a worker, and the controls are filled later when that
            // worker finishes, which fires the listeners set up above.
            getConsistencySchedule();
            
            // set up the main panel
            setLayout(new GridBagLayout());
            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;  
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weighty = 1.0;
            gbConstraints.weightx = 1.0;
            add(scheduleConsPanel, gbConstraints);            
            
        }
        
        /**
         * Get the status panel.
         * @return the status panel.
         */
        private JPanel getStatusPanel()
        {
            JPanel statusPanel = new JPanel();
            statusPanel.setLayout(new GridBagLayout());
            
            GridBagConstraints gbc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.headerConsistencyStatusText"));
            statusPanel.add(itemLabel, gbc);
            
            JTextArea explanationText = new JTextArea();
            explanationText.setOpaque(false);
            explanationText.setEditable(false);
            explanationText.setColumns(80);
            explanationText.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.explanationText"));
            explanationText.setWrapStyleWord(true);
            explanationText.setLineWrap(true);
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.WEST;
            statusPanel.add(explanationText, gbc);            
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.anchor = GridBagConstraints.WEST;
            mConsistencyEnabled = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.enabledCheckboxText"));
            statusPanel.add(mConsistencyEnabled, gbc);
            // Checking the box first enables everything in mEnableList, then narrows the day boxes
            // and date combo back to whichever radio button is chosen; without the second step the
            // day boxes would be enabled even with Daily chosen. Unchecking disables the whole
            // list.
            mConsistencyEnabled.addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent evt) {
					if(evt.getStateChange() == ItemEvent.SELECTED){
						setConsistencyEnabled(true);
						enableOnTheseDates(mOnTheseDays.isSelected());
						enableMonthlyDateSelector(mMonthly.isSelected());
					}
					else {
						setConsistencyEnabled(false);
						
					}
					setApplyEnabled();
					
				}
			});
            return statusPanel;
        }
        
        /**
         * Applies the same enabled state to each component in mEnableList, in insertion order.
         */
        private void setConsistencyEnabled(boolean aEnabled){
        	Iterator comp = mEnableList.iterator();
        	while(comp.hasNext()){
        		Component tempComp = (Component)comp.next();
        		tempComp.setEnabled(aEnabled);
        	}
        }
        
        /**
         * Save is allowed only for a complete choice: no radio chosen disables it; Monthly with
         * the prompt entry (index 0) disables it; On these days needs at least one ticked day.
         * Example: On these days with only Friday ticked enables Save, unticking Friday disables
         * it. Daily always enables it. The enable box is not consulted here.
         */
        private void setApplyEnabled(){
        	if(!mMonthly.isSelected() && !mDaily.isSelected() && !mOnTheseDays.isSelected()){
        		mSave.setEnabled(false);
        		return;
        	}
        	if(mMonthly.isSelected() && (mDateSelector.getSelectedIndex() == 0)){
        		mSave.setEnabled(false);
        		return;
        	}
        	if(mOnTheseDays.isSelected()){
        		for(int i = 0; i < daysCheckBoxes.length; i++){
        			if(daysCheckBoxes[i].isSelected()){
        				mSave.setEnabled(true);
        				return;
        			}
        		}
        		mSave.setEnabled(false);
        		return;
        	}
        	mSave.setEnabled(true);
        }
        
        /**
         * Get the frequency panel
         * @return the frequency panel
         */
        private JPanel getFrequencyPanel()
        {
            JPanel frequencyPanel = new JPanel();
            frequencyPanel.setLayout(new GridBagLayout());
            
            GridBagConstraints gbc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.headerConsistencyFrequencyText"));
            frequencyPanel.add(itemLabel, gbc);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.WEST;
            mDaily = new JRadioButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.dailyRadioButtonText"));
            // The shared listener recomputes Save whenever Daily is selected or deselected.
            mDaily.addItemListener(applyItemListener);
            frequencyPanel.add(mDaily, gbc);            
            mEnableList.add(mDaily);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.WEST;
            mOnTheseDays = new JRadioButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.onTheseDaysRadioButtonText"));
            mOnTheseDays.addItemListener(applyItemListener);
            // A second listener on the same button: the day boxes follow this button's state, and
            // they are disabled again when the ButtonGroup deselects it in favour of another
            // choice.
            mOnTheseDays.addItemListener(new ItemListener(){
            
            	public void itemStateChanged(ItemEvent evt) {
            		boolean enabled = false;
            		if(evt.getStateChange() == ItemEvent.SELECTED)
            			enabled = true;
            		enableOnTheseDates(enabled);
            	}
            });
            frequencyPanel.add(mOnTheseDays, gbc);            
            mEnableList.add(mOnTheseDays);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 3;
            mMonthly = new JRadioButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.monthlyRadioButtonText"));
            // Monthly gets its own listener instead of applyItemListener; it enables or disables
            // the date combo with the button and then recomputes Save itself.
            mMonthly.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent evt)
                {
                    boolean enabled = false;
                    if(evt.getStateChange() == ItemEvent.SELECTED) {
                        enabled = true;
                    }
                    enableMonthlyDateSelector(enabled);
                    setApplyEnabled();
                }                
            });
            frequencyPanel.add(mMonthly, gbc);            
            mEnableList.add(mMonthly);
            
            // The group makes the three choices mutually exclusive; no button in it is selected
            // until the user or the loaded schedule picks one.
            mFrequencyGroup = new ButtonGroup();
            mFrequencyGroup.add(mDaily);
            mFrequencyGroup.add(mOnTheseDays);
            mFrequencyGroup.add(mMonthly);
            
            JPanel onTheseDaysPanel = new JPanel();
            GridLayout gridLayout = new GridLayout(1, 7);
            gridLayout.setHgap(10);
            onTheseDaysPanel.setLayout(gridLayout);

            // Sized to the seven entries of DAYS; the loop below fills every slot and adds each
            // box to mEnableList.
            daysCheckBoxes = new JCheckBox[7];
            for(int i = 0; i < DAYS.length; i++) {
                daysCheckBoxes[i] = createDayCheckBox(DAYS[i]);
                daysCheckBoxes[i].addItemListener(applyItemListener);
                onTheseDaysPanel.add(daysCheckBoxes[i]);
                mEnableList.add(daysCheckBoxes[i]);
            }
                         
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 1;
            gbc.gridy = 2;
            // The day strip sits in column 1 of row 2, beside the On these days button, and the
            // date combo goes in column 1 of row 3, beside Monthly.
            frequencyPanel.add(onTheseDaysPanel, gbc);
                       
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            mDateSelector = new JComboBox(getValidDateModel());
            mDateSelector.addItemListener(applyItemListener);
            frequencyPanel.add(mDateSelector, gbc);
            mEnableList.add(mDateSelector);
           
            
            return frequencyPanel;
        }
        
        /**
         * Places the day name above the box and centres both, so the seven boxes line up as a row
         * of labelled columns.
         */
        private JCheckBox createDayCheckBox(String text)
        {
            JCheckBox checkBox = new JCheckBox(text);

            // center the text above the checkbox
            checkBox.setVerticalTextPosition(JCheckBox.TOP);
            checkBox.setHorizontalTextPosition(JCheckBox.CENTER);
            checkBox.setHorizontalAlignment(JCheckBox.CENTER);                        
            
            return checkBox;
        }
        
        /**
         * Called with the state of the On these days button (or false) to enable only the boxes
         * that choice uses.
         */
        private void enableOnTheseDates(boolean aEnabled)
        {
            for(int i = 0; i < daysCheckBoxes.length; i++) {
                daysCheckBoxes[i].setEnabled(aEnabled);
            }
        }
        
        private void enableMonthlyDateSelector(boolean aEnabled)
        {
            mDateSelector.setEnabled(aEnabled);
        }
        
        /**
         * Get the time panel
         * @return the time panel
         */
        private JPanel getTimePanel()
        {
            JPanel timePanel = new JPanel();
            timePanel.setLayout(new GridBagLayout());
            
            GridBagConstraints gbc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.headerConsistencyTimeText"));
            timePanel.add(itemLabel, gbc);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.anchor = GridBagConstraints.WEST;
            itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.startTimeLabelText"));
            timePanel.add(itemLabel, gbc);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            mStartTimeSpinner = new HourSpinner();
            timePanel.add(mStartTimeSpinner, gbc);
            mEnableList.add(mStartTimeSpinner);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.anchor = GridBagConstraints.WEST;
            itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.endTimeLabelText"));
            timePanel.add(itemLabel, gbc);
            
            gbc = new GridBagConstraints();
            gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            mEndTimeSpinner = new HourSpinner();
            // Only the end spinner gets an explicit starting time; the loaded schedule overwrites
            // both spinners when it has days other than never.
            mEndTimeSpinner.setTime(new TimeOfDay(00, 30));
            timePanel.add(mEndTimeSpinner, gbc);
            mEnableList.add(mEndTimeSpinner);
            
            return timePanel;
        }
       
        /**
         * sets the consistency schedule - either enabling it, or disabling it, or creating a new one.
         *
         */
        private void setConsistencySchedule() { 
               
            // send command to server
            ConsistencySchedule consistencySchedule = new ConsistencySchedule();
            
            DaySchedule types = null;
          
            
           // Only the checked-box branch copies days and times onto consistencySchedule; when the
           // box is clear, the schedule is sent as it was constructed.
           if(!mConsistencyEnabled.isSelected()){
        	   DaySchedule.never();
           }
             
           else {
            // get the frequency
                if(mDaily.isSelected()) {
                    types = DaySchedule.daily();
                }
                else if(mOnTheseDays.isSelected()) {
                   
                    Set onTheseDays = new HashSet();
                    // Builds the weekday set by position. Example: ticking the first and third
                    // boxes adds ALL_WEEK_DAYS.get(0) and ALL_WEEK_DAYS.get(2).
                    for(int i = 0; i < daysCheckBoxes.length; i++) {
                        if(daysCheckBoxes[i].isSelected()) {
                            // add the weekday matching this checkbox
                            onTheseDays.add(DaySchedule.ALL_WEEK_DAYS.get(i));
                        }
                    }
                    // Save is normally disabled in this state, but this check still guards a
                    // direct call with no day ticked.
                    if(onTheseDays.isEmpty()) {
                    	// The error text takes no placeholders, so an empty arguments array is
                    	// passed.
                    	Object arguments[] = {
            
                    	};
                        ShowMessageDialogInvoker.handleException(CommandFailedException.format(GuiLocalization.getInstance(), "net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.selectADayErrorMessageText", 
                        							                    arguments));
                        // Reloading overwrites the user's edits with the schedule the server still
                        // holds, and the return keeps an invalid schedule from being sent.
                        getConsistencySchedule();
                        return;                                             
                    }
                       
                    types = DaySchedule.daysInWeek(onTheseDays);
                                    
                }
                else if(mMonthly.isSelected()) {
                
                    // Compares against the same prompt string placed at index 0 of the date model;
                    // any other selection is one of the Integer entries, which makes the cast
                    // below hold.
                    if(mDateSelector.getSelectedItem().equals(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.chooseaDateListOptionText"))) {
                    	Object arguments[] = {
                    	        
                    	};
                        ShowMessageDialogInvoker.handleException(CommandFailedException.format(GuiLocalization.getInstance(), "net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.chooseaDateErrorMessageText", 
                        							                    arguments));
                        getConsistencySchedule();
                        return;                                               
                    }
                    
                    // Example: choosing the entry 15 yields DaySchedule.dayOfMonth(15). Only 1 to
                    // 28 are offered by getValidDateModel.
                    int day = ((Integer)mDateSelector.getSelectedItem()).intValue();
                    types = DaySchedule.dayOfMonth(day);                
                    
                }            
                // types stays null only when no radio button is selected, and then setDays is not
                // called.
                if(types != null) {
                    consistencySchedule.setDays(types);
                }
            
                // The cast relies on HourSpinner using an HourSpinnerListModel; a different model
                // type would raise ClassCastException here.
                TimeOfDay startTime = ((HourSpinnerListModel) mStartTimeSpinner.getModel()).getTime();
                consistencySchedule.setStartTime(startTime);
               
                TimeOfDay endTime = ((HourSpinnerListModel) mEndTimeSpinner.getModel()).getTime();
                consistencySchedule.setEndTime(endTime);
            }
        
			// The command and server node are built on the calling thread and captured as finals
			// so construct does no UI reads.
			final SetConsistencyScheduleCommand setConsistencyScheduleCommand = SetConsistencyScheduleCommand.create();
			setConsistencyScheduleCommand.setConsistencySchedule(consistencySchedule);
			final ServerNode serverNode = getAdministrationModel().getServerNode();
			
			// The key ties this worker to isCurrentWorker below; if another save starts with the
			// same key first, the older worker's finished returns without a message.
			final String key = "ScheduleConsistencyCheckingWorker";
			// Unlike the fetch worker, this one runs on the shared QUEUE_ID executor.
			startWorker(key, new AdminSwingWorker(ScheduleConsistencyCheckingMenuItem.this, this, QUEUE_ID) {
				@Override
				public Object construct(ResponseHandler responseHandler)
					throws Exception
				{
					// If executeSetConsistencySchedule throws, construct stops before
					// fireOperationEvent and returns nothing.
					setConsistencyScheduleCommand.executeSetConsistencySchedule(responseHandler, serverNode);
					responseHandler.fireOperationEvent(null, null, false);
						
					return null;
				}
		                      	
				@Override
				public void finished()
				{
					if (!isCurrentWorker(key, this)) {
        				return;
					}
					// The message is chosen from the enable box state when the worker finishes,
					// not when Save was pressed.
					if(mConsistencyEnabled.isSelected())
						ShowMessageDialogInvoker.handleSuccess(ScheduleConsistencyCheckingScreen.this, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.sucessMessageText"));
					else
						ShowMessageDialogInvoker.handleSuccess(ScheduleConsistencyCheckingScreen.this, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.disablingSucessMessageText"));
				}
			});
                
        
    }
       
  /**
   * gets the schedule from the server and shows it on the screen.
   *
   */
  private void getConsistencySchedule() {

        final ServerNode serverNode = getAdministrationModel().getServerNode();
        final String key = "getConsistencyWorker";
        startWorker(key, new AdminSwingWorker(ScheduleConsistencyCheckingMenuItem.this.getDisplayName(), scheduleConsPanel, ScheduleConsistencyCheckingMenuItem.this.getLargeIcon()) {
			@Override
			public Object construct(ResponseHandler handler)
				throws Exception 
			{
					// The returned ConsistencySchedule becomes the worker's result, read back
					// through get() in finished.
					return GetConsistencyScheduleCommand.create().executeGetConsistencySchedule(handler, serverNode);
			}
	                         
			@Override
			public void finished()
			{
				// A stale fetch, replaced by a newer one under the same key, leaves the controls
				// untouched.
				if (!isCurrentWorker(key, this)) {
        			return;
				}
				ConsistencySchedule consistencySchedule = (ConsistencySchedule) get();
                
				// A schedule equal to DaySchedule.never() is shown as disabled, and every control
				// in mEnableList is disabled; its times are not loaded.
				if(consistencySchedule.getDays().equals(DaySchedule.never())) {
					mConsistencyEnabled.setSelected(false);
					setConsistencyEnabled(false);
				}
				else {
					// Checking the box fires its listener only if it was unchecked, which
					// re-enables the list and narrows the day boxes and date combo.
					mConsistencyEnabled.setSelected(true);
                
					DaySchedule daySchedule = consistencySchedule.getDays();
					if(daySchedule instanceof DaySchedule.Daily) {
						// Selecting a radio button fires its listeners, so the matching controls
						// are enabled and Save is recomputed without extra calls here.
						mDaily.setSelected(true);
					}
					else if(daySchedule instanceof DaySchedule.DayOfMonth) {
						mMonthly.setSelected(true);
						Integer dayOfMonth = new Integer(((DaySchedule.DayOfMonth)  daySchedule).getDay());
						// DefaultComboBoxModel matches by equals, so Integer 15 selects the entry
						// at index 15.
						mDateSelector.setSelectedItem(dayOfMonth);
					}
					else if(daySchedule instanceof DaySchedule.DaysInWeek) {
						mOnTheseDays.setSelected(true);
						// Boxes are ticked by position, using the same index mapping as the save
						// path, so the loop needs DAYS and ALL_WEEK_DAYS in the same order.
						Set weekdays = ((DaySchedule.DaysInWeek) daySchedule).getWeekdays();
						for(int i = 0; i < daysCheckBoxes.length; i++) {
							if(weekdays.contains(DaySchedule.ALL_WEEK_DAYS.get(i))) {
								daysCheckBoxes[i].setSelected(true);
							}
						}
					}
					((HourSpinnerListModel) mStartTimeSpinner.getModel()).setTime(consistencySchedule.getStartTime());
					((HourSpinnerListModel) mEndTimeSpinner.getModel()).setTime(consistencySchedule.getEndTime());
				}
			}
	 	});		
    }
           
    /**
     * Returns 29 entries: index 0 is the localized prompt string and indices 1 to 28 hold Integer
     * 1 to 28, so each day's index equals its value. setApplyEnabled treats index 0 as no choice.
     */
    private ComboBoxModel getValidDateModel() {
        
        Object[] dates = new Object[29];
        dates[0] = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.chooseaDateListOptionText");
        for(int cnt = 1; cnt < 29; cnt++) {
                dates[cnt] = new Integer(cnt);
        }
                
        DefaultComboBoxModel retval = new DefaultComboBoxModel(dates);
        
        return retval;
    }

    @Override
    public void removeNotify()
    {
        // Workers are cancelled before the screen leaves the component hierarchy, so a late result
        // is not applied to a screen that is no longer shown.
        cancelAllWorkers();

        super.removeNotify();
    }

}

}
