/*
 * Provides a settings-dialog tab that shows the controller's filter model in a
 * MimeTypeFilterPanel, next to a checkbox for hiding multiple occurrences. The tab keeps its own
 * reference to the model. setOwner fetches the model again and rebuilds the panel. onOk passes the
 * model to saveModel only when it is not equal to the controller's current model. The checkbox
 * value is read from Settings when the tab is built and written back on OK. onCancel changes
 * nothing.
 */
package com.dratetro.workgroup.abplugins.filter.ui;

import com.dratetro.workgroup.abplugins.filter.MimeTypeFilterController;
import com.dratetro.workgroup.abplugins.filter.MimeTypeFilterModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.dialogs.SettingsTab;
import net.lorrerel.common.Settings;

public class MimeTypeFilterSettingsTab extends SettingsTab {
	/**
	 * Settings key under which the checkbox state is stored. When the key is absent, the default
	 * is true, shown as ticked.
	 */
	public static final String MULIPLE_OCCURENCES_SETTINGS_KEY = "com.dratetro.workgroup.abplugins.filter.MultipleOccurences.disabled";
	private String title;
	private MimeTypeFilterModel model;
	private MimeTypeFilterPanel panel;
	/**
	 * Shared controller instance that supplies the model and receives saveModel.
	 */
	private MimeTypeFilterController controller = MimeTypeFilterController.getInstance();
	private JCheckBox checkBox;

	public MimeTypeFilterSettingsTab() {
		setLayout(new GridBagLayout());

		model = controller.getViewFilterModel();
		title = GuiLocalization.getInstance()
		        .getString(
		                "com.dratetro.workgroup.abplugins.filter.ui.MimeTypeFilterSettingsTab.title");

		panel = new MimeTypeFilterPanel(model);
		panel.setBorder(BorderFactory.createTitledBorder(model.getName()));

		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// A RELATIVE gridwidth makes each component next-to-last in its row. gridx 0, together
		// with the gridy values set later, places the filter panel, the options panel and an empty
		// filler in rows 0, 1 and 2.
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.insets = new Insets(5, 5, 2, 5);
		add(panel, gridBagConstraints);

		JPanel multipleOccurencePanel = new JPanel(new GridBagLayout());
		multipleOccurencePanel.setBorder(BorderFactory.createTitledBorder(GuiLocalization
		        .getInstance()
		        .getString(
		                "com.dratetro.workgroup.abplugins.filter.ui.MimeTypeFilterPanel.additionalOptions")));
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.weightx = 1;
		gc.insets = new Insets(0, 3, 2, 2);
		
		checkBox = new JCheckBox(GuiLocalization.getInstance()
		        .getString(
		                "com.dratetro.workgroup.abplugins.filter.ui.MimeTypeFilterPanel.hideMulitpleOccurences.checkboxText"));
		checkBox.setFocusPainted(false);
		checkBox.setIconTextGap(5);
		InfoTextField textField = new InfoTextField(GuiLocalization.getInstance()
		        .getString(
		                "com.dratetro.workgroup.abplugins.filter.ui.MimeTypeFilterPanel.hideMulitpleOccurences.explanation"),
		        true);
		// Passing null lets the field work out its preferred size from its own content again.
		textField.setPreferredSize(null);
		// The field is disabled so it acts as read-only explanation text. Its disabled text color
		// is set to the checkbox's color so it does not look greyed out.
		textField.setEnabled(false);
		textField.setDisabledTextColor(checkBox.getForeground());
		multipleOccurencePanel.add(textField, gc);
		
		// GridBagLayout copies the constraints when a component is added, so this new inset
		// applies only to the checkbox.
		gc.insets = new Insets(0, 0, 2, 2);
		multipleOccurencePanel.add(checkBox, gc);
		
		// The same constraints object is reused for the later rows, and only gridy and weighty
		// change.
		gridBagConstraints.gridy = 1;
		add(multipleOccurencePanel, gridBagConstraints);
		
		gridBagConstraints.gridy = 2;
		// The empty filler takes all extra vertical space, which keeps both option panels pinned
		// to the top.
		gridBagConstraints.weighty = 1.0D;
		add(new JPanel(), gridBagConstraints);
		
		checkBox.setSelected(Settings.getInstance().getBoolean(MULIPLE_OCCURENCES_SETTINGS_KEY, true));
	}

	@Override
	public void setOwner(Window owner) {
		super.setOwner(owner);
		// Fetching the model again each time the tab is attached makes the panel show the
		// controller's latest state, not the state from construction.
		model = controller.getViewFilterModel();
		panel.update(model);
	}

	@Override
	public boolean onOk(JDialog dialog) {
		// Whether to save is decided by equals against the controller's current model.
		if (!model.equals(controller.getViewFilterModel())) {
			controller.saveModel(model);
		}
		
		// The checkbox state is stored whether or not the model was saved.
		Settings.getInstance().set(MULIPLE_OCCURENCES_SETTINGS_KEY, checkBox.isSelected());
		return true;
	}


	@Override
	public boolean onCancel(JDialog dialog) {
		// Returning true lets the dialog close, and nothing is restored.
		return true;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
