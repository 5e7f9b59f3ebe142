/*
 * Builds the check-in dialog on top of the comment dialog, with a keep-checked-out checkbox as a
 * basic option and a version-policy combo box as an advanced option. updateOptions copies a
 * CheckInCommand's comment, keep-checked-out flag and version policy into the controls, and
 * updateParam writes the current control values back into the command. The combo box holds
 * PolicyPair items that show a localized label and carry a CreateVersionPolicy. Selecting an item
 * by policy relies on PolicyPair.equals matching a bare policy.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CreateVersionPolicy;

public final class CheckInDialog extends CommentCommandDialog {
	private JCheckBox keepCheckedOutBox;
	private JComboBox versionPolicyBox;

	public CheckInDialog(AbstractGUIAction action, boolean versionPolicyVisible) {
		super(action);

		initBasicOptions();
		// The policy panel is built whether or not it is shown, so versionPolicyBox is never null
		// when updateParam reads it.
		initAdvancedOptions(versionPolicyVisible);
	}


	private void initBasicOptions(){
		String checkboxText = GuiLocalization.getInstance().getString	("net.lorrerel.GUI.CheckInDialog.KeepCheckedOutBox.Label");
		keepCheckedOutBox = new JCheckBox(checkboxText);
		addBasicOption(keepCheckedOutBox);
	}

	private void initAdvancedOptions(boolean versionPolicyVisible) {
		JPanel versionPolicyPanel = new JPanel(new GridBagLayout());
		String versionLabelText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.CreateVersionPolicyLabel.Text");
		// A combo box built from an array starts with its first item selected, so getVersionPolicy
		// returns AUTO until the user or setVersionPolicy picks another item.
		versionPolicyBox = new JComboBox(createPolicyData());
		// The trailing spaces widen the gap between the label and the box.
		JLabel versionPolicyLabel = new JLabel(versionLabelText + "  ");
		versionPolicyLabel.setLabelFor(versionPolicyBox);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 2);
		c.fill = GridBagConstraints.NONE;
		versionPolicyPanel.add(versionPolicyLabel, c);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor= GridBagConstraints.CENTER;
		// REMAINDER ends the row, and weightx 1 with horizontal fill lets the box take all extra
		// width while the label keeps its natural size.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		versionPolicyPanel.add(versionPolicyBox, c);
		// When hidden, the panel is simply not added; the box still exists and keeps its
		// selection.
		if(versionPolicyVisible) {
			addAdvancedOption(versionPolicyPanel);
		}
	}

	private Object[] createPolicyData() {
		String defaultStr = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.CreateVersion.default");
		String yes = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.CreateVersion.yes");
		String no = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.CreateVersion.no");
		return new Object[] { new PolicyPair(defaultStr, CreateVersionPolicy.AUTO),
                              new PolicyPair(yes, CreateVersionPolicy.ALWAYS),
                              new PolicyPair(no, CreateVersionPolicy.NEVER)};
	}

	private void setKeepCheckedOutSelected(boolean selected) {
		keepCheckedOutBox.setSelected(selected);
	}

	private boolean isKeepCheckedOutSelected() {
		return keepCheckedOutBox.isSelected();
	}

	private void setVersionPolicy(CreateVersionPolicy policy) {
		ComboBoxModel model = versionPolicyBox.getModel();
		// Scans the model for the pair whose equals accepts the given policy; if no item matches,
		// the current selection stays as it was.
		for(int i=0; i<model.getSize(); i++){
			if(model.getElementAt(i).equals(policy)){
				versionPolicyBox.setSelectedIndex(i);
				break;
			}
		}
	}

	private CreateVersionPolicy getVersionPolicy() {
		// The cast holds because createPolicyData puts only PolicyPair items into the model.
		return ((PolicyPair) versionPolicyBox.getSelectedItem()).getPolicy();
	}


	public void updateOptions(CheckInCommand param){
		setComment(param.getComment());
		setKeepCheckedOutSelected(param.getKeepCheckedOut());
		setVersionPolicy(param.getCreateVersionPolicy());
	}

	public void updateParam(CheckInCommand param) {
		param.setComment(getComment());
		param.setKeepCheckedOut(isKeepCheckedOutSelected());
		param.setCreateVersionPolicy(getVersionPolicy());
	}


	/**
	 * Pairs a localized label with the policy it stands for; toString supplies the text the combo
	 * box shows.
	 */
	private static class PolicyPair {
		private String name;
		private CreateVersionPolicy policy;

		private PolicyPair(String name, CreateVersionPolicy policy) {
			this.name = name;
			this.policy = policy;
		}

		private String getName() {
			return name;
		}
		private CreateVersionPolicy getPolicy() {
			return policy;
		}

		public String toString() {
			return getName();
		}

		/**
		 * A pair equals itself, and otherwise it equals whatever obj.equals(policy) accepts, so
		 * the pair (yes, ALWAYS) equals ALWAYS; setVersionPolicy's scan depends on this.
		 */
		public boolean equals(Object obj) {
			if (super.equals(obj)) {
				return true;
			}
			return obj.equals(this.policy);
		}
	}



}
