/*
 * Base dialog for commands that take a comment: it places a labelled CommentComboBox as the main
 * content and exposes the comment text through getComment and setComment. Subclasses add their own
 * controls through addBasicOption and addAdvancedOption. Each showDialog call saves the combo
 * box's contents to settings once the dialog returns.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.combobox.CommentComboBox;

class CommentCommandDialog extends AbstractCommandDialog{
	private CommentComboBox commentBox;
	private JLabel commentLabel;

	public CommentCommandDialog(AbstractGUIAction action) {
		super(action);

		initMainContent();
	}

	private void initMainContent() {
		commentLabel = new JLabel(GuiLocalization.getInstance().
								  getString("net.lorrerel.GUI.CheckInDialog.CommentLabel.Text"));
		commentBox = new CommentComboBox();
		commentBox.setRequestFocusEnabled(true);
		// Enter pressed in the comment box is handled by a PressEnterHandler bound to this dialog.
		commentBox.addKeyListener(new PressEnterHandler(this));
		// Gives the box the label's font so both read alike.
		commentBox.setFont(commentLabel.getFont());
		commentLabel.setLabelFor(commentBox);
		JPanel commentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 4, 4);
		commentPanel.add(commentLabel, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		// Horizontal fill with weightx 1 lets the comment box stretch while the label keeps its
		// width.
		c.weightx = 1.0;
		commentPanel.add(commentBox, c);
		setMainContent(commentPanel);
	}


	public void setCommentLabel(String text) {
		commentLabel.setText(text);
	}

	public String getCommentLabel() {
		return commentLabel.getText();
	}

	public void setComment(String comment) {
		commentBox.setText(comment);
	}

	public String getComment() {
		return commentBox.getText();
	}

	/**
	 * saveToSettings runs after the dialog returns, whatever the return value is, so a cancelled
	 * dialog also saves the box contents.
	 */
	public int showDialog(Component parent) {
		int returnValue = super.showDialog(parent);
		commentBox.saveToSettings();
		return returnValue;
	}


}
