/*
 * Builds an admin settings tab that holds the audio settings sub-panel plus an editor for the
 * default start time code with a drop-frame yes/no choice. It loads and saves the time code as a
 * project setting through workers on the caller's dispatcher. Loading goes through
 * setStartTimeCode, which fires START_TIMECODE; the panel listens to its own event and pushes the
 * string into the TimeCodePanel. The radio buttons and the editor's dropFrameTimeCode property
 * mirror each other both ways, and saving reads back whatever the editor currently holds.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.gui.components.TimeCodePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.wghelpers.timecode.TimeCodeFormat;

/**
 * User interface for access assist properties such as default start time code.
 * 
 * @see AudioSettingsPanel
 */
public class AccessAssistDefaultsPanel extends AbstractEnablablePanel implements ApplicationDatabaseSettingsPanel{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Last value given to setStartTimeCode; it starts equal to INITIAL_START_TIMECODE, so a load
	 * that yields that same string fires no event.
	 */
	private String startTimeCode = "01;00;00;00";
	
	public static final String START_TIMECODE = "startTimeCode";
	/**
	 * Fallback for a null node, a missing setting, a failed read or an unparseable value; the code
	 * treats a ParseException on it as impossible.
	 */
	private static final String INITIAL_START_TIMECODE = "01;00;00;00";
	
	private static final PropertyKey START_TIMECODE_KEY = PropertyKey.START_TIMECODE_KEY;
	
	private TimeCodePanel startTimeCodeComponent;
	private AudioSettingsPanel audioSettingsPanel;
	
	public AccessAssistDefaultsPanel(){
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel contentPanel = createContentPanel();
		contentPanel.setLayout(new VerticalFlowLayout(20));
		add(contentPanel, BorderLayout.CENTER);
		
		audioSettingsPanel = new AudioSettingsPanel();
		contentPanel.add(audioSettingsPanel);
		
		JPanel timeCodePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		contentPanel.add(timeCodePanel);
		
		timeCodePanel.add(new JLabel(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessAssistDefaultsPanel.startTimecode")));
		startTimeCodeComponent = new TimeCodePanel(TimeCodeFormat.getTolerantInstance());
		// Of the four time code fields, only the first three are left editable.
		startTimeCodeComponent.setEnabledTimeCodeCompos(new boolean[] {true, true, true, false});
		timeCodePanel.add(startTimeCodeComponent);
		
		JPanel  buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		contentPanel.add(buttonPanel);
		
		buttonPanel.add(new JLabel(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessAssistDefaultsPanel.startTimecode.useDropframe")));
	    ButtonGroup buttonGroup = new ButtonGroup();

		JRadioButton dropFrameButton = new JRadioButton(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessAssistDefaultsPanel.startTimecode.useDropframe.yes"));
		buttonGroup.add(dropFrameButton);
		buttonPanel.add(dropFrameButton);
		
		JRadioButton nonDropFrameButton = new JRadioButton(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessAssistDefaultsPanel.startTimecode.useDropframe.no"));
		buttonGroup.add(nonDropFrameButton);
		buttonPanel.add(nonDropFrameButton);
		
		configTimeCodeComponents(dropFrameButton, nonDropFrameButton);
	}

	private void configTimeCodeComponents(final JRadioButton dropFrameButton, final JRadioButton nonDropFrameButton) {
		startTimeCodeComponent.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				// setSelected on a grouped radio button fires no action event, so mirroring the
				// editor here does not loop back into setDropFrameTimeCode.
				if (evt.getPropertyName().equals("dropFrameTimeCode"))
				{
					boolean newValue = ((Boolean) evt.getNewValue()).booleanValue();
					if (newValue)
						dropFrameButton.setSelected(true);
					else
						nonDropFrameButton.setSelected(true);
				}
			}});

		dropFrameButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) { startTimeCodeComponent.setDropFrameTimeCode(true); }});
		nonDropFrameButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) { startTimeCodeComponent.setDropFrameTimeCode(false); }});
		
		// A loaded value reaches the editor only through this self-listener, fed by
		// setStartTimeCode.
		addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(START_TIMECODE))
				{
					try
					{
						startTimeCodeComponent.setTimeCodeString((String)evt.getNewValue());
					} catch(ParseException e) {
						ShowMessageDialogInvoker.handleException(e);
						try{startTimeCodeComponent.setTimeCodeString(INITIAL_START_TIMECODE);}catch(ParseException pe){throw new AssertionError(e);}
					}
				}
			}});

		try
		{
			// Set directly because the field already holds this value, so no property event would
			// ever deliver it.
			startTimeCodeComponent.setTimeCodeString(INITIAL_START_TIMECODE);
		} catch(ParseException e) {
			throw new AssertionError(e);
		}
	}

	public Component getComponent() {
		return this;
	}

	public String getDisplayName() {
		return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AccessAssistDefaultsPanel.name");
	}

	/**
	 * Load the settings into the GUI from the application database.
	 */
	public void loadSettings(final Node node, ExecutorService dispatcher) {
		// The audio sub-panel starts its load first on the same dispatcher.
		audioSettingsPanel.loadSettings(node, dispatcher);
		if (node != null)
		{
			// The value is read via getProjectNode(node) for any non-null node, but setEnableUI
			// gets true only when node itself is a ProjectNode.
			new AvidSwingWorker<String>(dispatcher)
			{
				@Override
				public String construct() throws Exception {
					return net.lorrerel.JXDK.commands.SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), 
							START_TIMECODE_KEY, String.class);
				}
				@Override
				public void finished() {
					// A missing setting becomes INITIAL_START_TIMECODE; with the field still at
					// that value, firePropertyChange sees equal non-null values and sends nothing.
					setStartTimeCode((get() == null) ? INITIAL_START_TIMECODE : get());
					setEnableUI(node instanceof ProjectNode);
				}
				@Override
				protected void handleException(Throwable ex) {
					setStartTimeCode(INITIAL_START_TIMECODE);
					setEnableUI(node instanceof ProjectNode);
					super.handleException(ex);
				}}.start();
		}
		else
		{
			// With no node nothing is read: the default is shown and the UI disabled without a
			// worker.
			setStartTimeCode(INITIAL_START_TIMECODE);
			setEnableUI(false);
		}
	}
	
	/**
	 * Save the settings into the application database.
	 */
	public void saveSettings(final Node node, final ExecutorService dispatcher) {
		audioSettingsPanel.saveSettings(node, dispatcher);
		// Only a ProjectNode is written, and directly, matching the nodes for which loading
		// enabled the UI.
		if (node != null && node instanceof ProjectNode)
		{
			new AvidSwingWorker<Void>(dispatcher)
			{
				@Override
				public Void construct() throws Exception {
					// Read when the worker runs, so edits made in the editor are saved even though
					// they never passed through setStartTimeCode.
					String timeCodeString = startTimeCodeComponent.getTimeCodeString();
					if (timeCodeString == null)
						throw new NullPointerException("timeCodeString");
					net.lorrerel.JXDK.commands.SettingsUtilities.setSetting(node, START_TIMECODE_KEY, timeCodeString);
					return null;
				}

				@Override
				public void finished() {}

			}.start();
		}
	}
	
	/**
	 * The null check applies to the previous value, not newValue.
	 */
	private void setStartTimeCode(String newValue) {
		if (this.startTimeCode == null)
			throw new NullPointerException("startTimeCode");
		String oldValue = this.startTimeCode;
		this.startTimeCode = newValue;
		firePropertyChange(START_TIMECODE, oldValue, newValue);
	}
}
