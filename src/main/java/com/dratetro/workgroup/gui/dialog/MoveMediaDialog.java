/*
 * Builds a modal dialog for choosing how media is moved: either a named preset or one destination
 * workspace, plus video quality, audio and a DMS status flag. Callers construct it, which fills
 * the combo models, then call initializeDialog to build the UI, optionally setDetailsAction, and
 * finally showDialog, which blocks and returns whether OK was pressed. A caller-owned
 * PickerResults object is shared by every listener and is updated as the user clicks, while
 * OkAction writes the final control states into it. Choosing a preset and choosing a workspace
 * exclude each other, and OK is enabled only while one of them is chosen.
 */
package com.dratetro.workgroup.gui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Dialog for picking workgroup additional information 
 * 
 *
 */
public class MoveMediaDialog extends JDialog {
	protected JComboBox comboPreset;
	protected DefaultComboBoxModel presetsModel = new DefaultComboBoxModel();
	/**
	 * This first instance is replaced in createMediaTypePanel by a combo bound to
	 * videoQualityModel, so enable and disable calls reach the visible combo only after
	 * initializeDialog.
	 */
	protected JComboBox comboVideoQuality = new JComboBox();
	protected DefaultComboBoxModel videoQualityModel = new DefaultComboBoxModel();
	protected JCheckBox audio = new JCheckBox();
	protected JCheckBox DMSCheckBox = new JCheckBox();
	protected JButton btnOK = new JButton();
	protected JButton btnCancel = new JButton();
	protected JButton btnDetails = new JButton();
	/**
	 * This localized label sits at index 0 of presetsModel, and the preset listener compares the
	 * selection against it to tell "no preset" from a real preset, so a real preset with the same
	 * text would be treated as none.
	 */
	protected final String noPreset;
	
	/**
	 * Owned by the caller and read after showDialog returns; the listeners write into it live, so
	 * it changes even when the dialog is cancelled.
	 */
	protected PickerResults result;
	/**
	 * One checkbox per workspace, in list order; it stays null until createWSPanel runs, so
	 * setWSPanelEnable needs initComponents to have run first.
	 */
	private JCheckBox[] cbs;
	/**
	 * Starts true, so closing the window from its title bar counts as a cancel; only OkAction
	 * clears it.
	 */
	private boolean mCancelled = true;
	private List<String> workSpaces;
	private boolean initialized = false;

	public MoveMediaDialog(
			Frame frameParent, 
			List<String> presets, 
			List<String> workSpaces, 
			List<String> videoList,
			PickerResults result)
	throws CommandFailedException {
		// The dialog is modal, so show() in showDialog blocks until an action or the window close
		// disposes it.
		super(frameParent, true);
		if(presets == null || result == null) {
			throw new CommandFailedException("Invalid input");
		}

		noPreset = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoPresets");
		this.result = result;
		this.workSpaces = workSpaces;
		
		// The models are filled before any component exists, so the combos built later start with
		// their contents.
		initData(presets, videoList);
	}
	
	public void initializeDialog(String title) throws CommandFailedException {
		initComponents(title);
		initialized = true;
	}
	
	private void initData(List<String> presets, List<String> videoList) throws CommandFailedException {
		
		// The first element added to an empty DefaultComboBoxModel becomes selected, so the dialog
		// opens on "no preset", which matches the state set by presetUnselectedSelected.
		presetsModel.addElement(noPreset);
		for(Iterator<String> presetIter = presets.iterator(); presetIter.hasNext(); ) {
			presetsModel.addElement(presetIter.next());
		}
		
		// Unlike presets, videoList is not checked for null; each entry is trimmed, e.g. " High "
		// is stored as "High".
		for(Iterator<String> videoIter = videoList.iterator(); videoIter.hasNext(); ) {
			videoQualityModel.addElement(videoIter.next().toString().trim());
		}
		
		// Seeds the result with the auto-selected first quality, or with null when videoList is
		// empty.
		result.videoQuality = (String )videoQualityModel.getSelectedItem();
		
	}
	
	protected void initComponents(String title) throws CommandFailedException {
		Container cont = getContentPane();
		cont.setLayout(new GridBagLayout());
		setTitle(title);
		
		Insets defaultInsets = new Insets(8, 8, 8, 8);
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.gridx = 0; constraints.gridy = 0;
		constraints.insets = defaultInsets;
		cont.add(createPresetPanel(), constraints);
		
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = defaultInsets;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0; constraints.gridy = 1;
		cont.add(createWSPanel(workSpaces), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = defaultInsets;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0; constraints.gridy = 2;
		cont.add(createMediaTypePanel(), constraints);
		
		// Fill stays HORIZONTAL because the constraints object is reused; the left inset of 30
		// indents the checkbox under the panels.
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridx = 0; constraints.gridy = 3;
		DMSCheckBox.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ArchiveRestore.OpenDMSStatusCheckbox"));
		DMSCheckBox.setSelected(this.result.DMSChecked);
		constraints.insets = new Insets(2, 30, 4, 8);
		cont.add(DMSCheckBox, constraints);
		
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.gridx = 0; constraints.gridy = 4;
		constraints.insets = defaultInsets;
		cont.add(new JSeparator(), constraints);
		
		// Fresh constraints reset fill to NONE, so the button row keeps its preferred size and is
		// pushed to the right edge.
		constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 5;
		constraints.insets = defaultInsets;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.EAST;
		cont.add(createButtonPanel(), constraints);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Picking a preset clears any workspace choice, unchecks and disables every box, and enables
	 * OK with no workspace; quality and audio are locked, but their current values stay in result.
	 */
	protected void presetSelected(String newPresetName) {
		result.presetName = newPresetName;
		result.workSpaceName = null;
		setWSPanelEnable(false);
		btnOK.setEnabled(true);
		btnDetails.setEnabled(true);
		comboVideoQuality.setEnabled(false);
		audio.setEnabled(false);
	}
	
	/**
	 * With no preset, nothing is chosen yet, so OK and Details stay disabled until a workspace box
	 * is checked.
	 */
	protected void presetUnselectedSelected() {
		result.presetName = null;
		result.workSpaceName = null;
		btnOK.setEnabled(false);
		btnDetails.setEnabled(false);
		setWSPanelEnable(true);
		comboVideoQuality.setEnabled(true);
		audio.setEnabled(true);
	}
	
	/**
	 * Run only from OkAction; preset and workspace names are already kept current by the
	 * listeners, so only these three controls are read here.
	 */
	protected void prepareResult(PickerResults result) {
		result.DMSChecked = DMSCheckBox.isSelected();
		result.videoQuality = (String)videoQualityModel.getSelectedItem();
		result.includeAudio = audio.isSelected();
	}
	
	protected JPanel createMediaTypePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The listener mirrors each choice into result at once, taking the text from the selected
		// item's toString.
		comboVideoQuality = new JComboBox(videoQualityModel);
		comboVideoQuality.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Object o = evt.getSource();
						if (o instanceof JComboBox) {
							JComboBox jcb = (JComboBox)evt.getSource();
							result.videoQuality = jcb.getSelectedItem().toString();
						}
					}
				}
		);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// A titled border with 5 pixels of padding is wrapped around whatever border the panel
		// already has.
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
								GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.ResolutionLabel")),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)            
				),
				panel.getBorder()
		));  
		panel.add(comboVideoQuality, gridBagConstraints);

		gridBagConstraints.weightx = 1.0;
		// Same row, next column: the other constraint fields carry over from the combo.
		gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 0;
		panel.add(getAudioPanel(), gridBagConstraints);
		return panel;
	}
	
	/**
	 * The checkbox itself is returned, not a panel; its first state comes from
	 * result.includeAudio, which defaults to true.
	 */
	protected Component getAudioPanel() {
		audio.setText("Include Audio");			
		audio.setSelected(result.includeAudio);

		audio.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Object o = evt.getSource();
						if (o instanceof JCheckBox) {
							JCheckBox jcb = (JCheckBox)evt.getSource();
							result.includeAudio = jcb.isSelected();
						}
					}
				}
		);
		return audio;		
	}
	
	/**
	 * Every box is unchecked whether enabling or disabling, so the list starts empty either way;
	 * setSelected fires no action events, so callers must reset workSpaceName themselves.
	 */
	protected void setWSPanelEnable(boolean enable) {
		for(int i = 0; i < cbs.length; i ++) {
			cbs[i].setEnabled(enable);
			cbs[i].setSelected(false);
		}
	}
	
	protected Component createWSPanel(List<String> workSpaces) throws CommandFailedException {
		JPanel panelWS = new JPanel();
		
		// the workspace checkboxes act as a single selection
		cbs = new JCheckBox[workSpaces.size()];
		
		// Checking a box records its text and unchecks the others, and because setSelected fires
		// no action events this does not re-enter the listener. E.g. check A, then B: A is
		// unchecked, workSpaceName becomes B and OK is enabled; unchecking B sets it to null and
		// disables OK.
		ActionListener checkListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JCheckBox o = (JCheckBox )evt.getSource();
				if(o.isSelected()) {
					result.workSpaceName = o.getText(); 
					for(int i = 0; i < cbs.length; i ++) {
						if((o != cbs[i]) && (cbs[i].isSelected())) {
							cbs[i].setSelected(false);
						}
					}
				} else {
					result.workSpaceName = null; 
				}
				btnOK.setEnabled(o.isSelected());
				btnDetails.setEnabled(o.isSelected());
			}
		}; 
			
		for (int i = 0 ; i < workSpaces.size() ; i++) {
			cbs[i] = new JCheckBox(workSpaces.get(i));
			cbs[i].setBackground(Color.WHITE);
			panelWS.add(cbs[i]);
			cbs[i].addActionListener(checkListener);
		}
		// At least 8 rows: 3 workspaces still get 8 rows, leaving 5 blank, so boxes keep the same
		// height in short lists; 12 workspaces get 12 rows and scroll.
		panelWS.setLayout(new GridLayout(workSpaces.size()>8?workSpaces.size():8, 1));
		panelWS.setBackground(Color.WHITE);
		
		JScrollPane scrollPane = new JScrollPane(panelWS);
		// A fixed preferred and minimum size makes a long list scroll instead of enlarging the
		// dialog.
		Dimension dim = new Dimension(350, 200);
		scrollPane.setPreferredSize(dim);
		scrollPane.setMinimumSize(dim);

		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
								GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationLabel")),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)            
				),
				scrollPane.getBorder()
		));  
		return scrollPane;
	}
	
	protected JPanel createPresetPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel labelPreset =
			new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ArchiveRestore.ProfileLabel"));
		comboPreset = new JComboBox(presetsModel);
		// Dispatches on whether the newly selected item equals the noPreset label.
		comboPreset.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Object o = evt.getSource();
						if (o instanceof JComboBox) {
							JComboBox jcb = (JComboBox)evt.getSource();
							String newPresetName = jcb.getSelectedItem().toString();
							if(noPreset.equals(newPresetName)) {
								presetUnselectedSelected();
							} else {
								presetSelected(newPresetName);
							}
						}
					}
				}
		);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		panel.add(labelPreset, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints.weightx = 1.0;
		panel.add(comboPreset, gridBagConstraints);
		return panel;
	}
	
	protected JPanel createButtonPanel() {
		// One row with any number of equal-width columns and 5-pixel gaps.
		JPanel panelBtns = new JPanel(new GridLayout(1, 0, 5, 0));
		// Details is hidden unless setDetailsAction ran before initializeDialog; either way it
		// starts disabled, like OK, until a preset or workspace is chosen.
		if(btnDetails.getAction() == null) {
			btnDetails.setVisible(false);
		}
		btnDetails.setEnabled(false);
		btnOK.setAction(new OkAction(this));
		btnOK.setEnabled(false);
		btnCancel.setAction(new CancelAction(this));
		
		panelBtns.add(btnDetails);
		panelBtns.add(btnOK);
		panelBtns.add(btnCancel);
		// Enter triggers OK, but only while OK is enabled.
		getRootPane().setDefaultButton(btnOK);
		return panelBtns;
	}
	
	/**
	 * Show dialog
	 * @return true if dialog is confirmed with OK, false if canceled
	 * @throws CommandFailedException 
	 */
	public boolean showDialog() throws CommandFailedException {
		// Throws unless initializeDialog ran; the dialog is packed, placed relative to its owner,
		// and shown, which blocks until it is disposed.
		if(!initialized) {
			throw new CommandFailedException("Dialog data is not initialzed");
		}
		pack();
		DialogUtilities.setLocationRelativeTo(this, this.getOwner());	
		show();
		return !mCancelled;
	}

	/**
	 * The current enabled state is kept, so a Details action added late does not become clickable
	 * before anything is selected.
	 */
	public void setDetailsAction(AbstractAction action) {
		boolean enabled = btnDetails.isEnabled();
		btnDetails.setAction(action);
		btnDetails.setVisible(true);
		btnDetails.setEnabled(enabled);
	}
	
	
	/**
	 * Writes the final values, marks the dialog as confirmed, then disposes it, which lets
	 * showDialog return true.
	 */
	private class OkAction extends AbstractAction {
		private JDialog dialog;

		public OkAction(JDialog parentDialog) {
			super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
			dialog = parentDialog;
		}

		public void actionPerformed(ActionEvent e) {
			prepareResult(result);
			mCancelled = false;
			dialog.dispose();
			dialog = null;
		}
	}


	/**
	 * Disposes with mCancelled true; result keeps whatever the listeners already wrote.
	 */
	private class CancelAction extends AbstractAction {
		private JDialog dialog;

		public CancelAction(JDialog parentDialog) {
			super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));

			dialog = parentDialog;
		}

		public void actionPerformed(ActionEvent e) {
			mCancelled = true;
			dialog.dispose();      
			dialog = null;
		}
	}  
	
	/**
	 * Mutable holder filled by the dialog; DMSChecked and includeAudio default to true and set the
	 * first state of their checkboxes.
	 */
	public static class PickerResults {
		private String serverName;
		private String DMSHostname;
		private String providerName;
		public String workSpaceName;
		public String presetName;
		public boolean DMSChecked = true;
		public String videoQuality;     
		public boolean includeAudio = true;  
		/**
		 * Prints each name:value pair followed by a space, the last one too; null strings appear
		 * as "null".
		 */
		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("serverName:");
			buf.append(serverName);
			buf.append(" ");
			buf.append("DMSHostname:");
			buf.append(DMSHostname);
			buf.append(" ");
			buf.append("providerName:");
			buf.append(providerName);
			buf.append(" ");
			buf.append("presetName:");
			buf.append(presetName);
			buf.append(" ");
			buf.append("workSpaceName:");
			buf.append(workSpaceName);
			buf.append(" ");
			buf.append("DMSChecked:");
			buf.append(DMSChecked);
			buf.append(" ");
			buf.append("videoQuality:");
			buf.append(videoQuality);
			buf.append(" ");
			buf.append("includeAudio:");
			buf.append(includeAudio);
			buf.append(" ");
			return buf.toString();
		}
		
		/**
		 * Copies the fields under WorkgroupPicker's names; DMSHostname and providerName are not
		 * carried over.
		 */
		public WorkgroupPicker.PickerResults toWorkgroupPickerResults() {
			WorkgroupPicker.PickerResults presults = new WorkgroupPicker.PickerResults();
			presults.presetName = this.presetName;
			presults.checked = this.DMSChecked;
			presults.workspace = this.workSpaceName;
			presults.resolution = this.videoQuality;
			presults.serverName = this.serverName;
			presults.includeAudio = this.includeAudio;
			return presults;
		}

		public String getProviderName() {
			return providerName;
		}
		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}
		public String getDMSHostname() {
			return DMSHostname;
		}
		public void setDMSHostname(String DMSHostname) {
			this.DMSHostname = DMSHostname;
		}
		public String getServerName() {
			return serverName;
		}
		public void setServerName(String serverName) {
			this.serverName = serverName;
		}
	}	
}
