/*
 * Builds the get-latest dialog: its main content has a display-name row and a local-path row, and
 * a force-update checkbox is the advanced option. The display-name labels start hidden and become
 * visible once setDisplayName is called; nothing here hides them again. truncatePath shortens a
 * path to MAX_PATH_WIDTH, measured with the path label's font, and the caller passes the result to
 * setPath, which shows whatever string it receives.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.GUIFormatter;

public final class GetLatestDialog extends AbstractCommandDialog{
	/**
	 * Width limit passed to GUIFormatter.truncatePath together with the path label's font metrics.
	 */
	private static final int MAX_PATH_WIDTH = 220;
	private JLabel displayNamePrefixLabel;
	private JLabel displayNameLabel;
	private JLabel pathPrefixLabel;
	private JLabel pathLabel;
	private JCheckBox forceUpdateBox;

	public GetLatestDialog(AbstractGUIAction action) {
		super(action);

		initMainContent();
		initAdvancedOptions();
	}

	private void initMainContent() {
		displayNamePrefixLabel = new JLabel(GuiLocalization.getInstance().
								  getString("net.lorrerel.GUI.GetLatestDialog.DisplayNameLabel.Text"));
		// Hidden until setDisplayName is called; GridBagLayout leaves out invisible components, so
		// by default only the path row shows.
		displayNamePrefixLabel.setVisible(false);
		displayNameLabel = new JLabel();
		displayNameLabel.setVisible(false);

		pathPrefixLabel = new JLabel(GuiLocalization.getInstance().
								  getString("net.lorrerel.GUI.GetLatestDialog.LocalPathLabel.Text"));
		pathLabel = new JLabel();


		JPanel content = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 4, 4);
		content.add(displayNamePrefixLabel, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		c.weightx = 1.0;
		// REMAINDER closes the display-name row, so the path labels start a new row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		content.add(displayNameLabel, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 4, 4);
		content.add(pathPrefixLabel, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		c.weightx = 1.0;
		content.add(pathLabel, c);


		setMainContent(content);
	}

	private void initAdvancedOptions() {
		forceUpdateBox = new JCheckBox(GuiLocalization.getInstance().
		          				getString("net.lorrerel.GUI.GetLatestDialog.ForceFileUpdateLabel.Text"));
		addAdvancedOption(forceUpdateBox);
	}

	public void setDisplayName(String displayName) {
		displayNameLabel.setText(displayName);
		// Once shown, both labels stay visible, even if later calls pass an empty name.
		displayNamePrefixLabel.setVisible(true);
		displayNameLabel.setVisible(true);

	}


	/**
	 * Does not touch the label; it returns a shortened string meant for setPath.
	 */
	public String truncatePath(String path) {
		FontMetrics fm = pathLabel.getFontMetrics(pathLabel.getFont());
		return GUIFormatter.truncatePath(path, fm, MAX_PATH_WIDTH);
	}

	public void setPath(String path) {
		pathLabel.setText(path);
	}

	/**
	 * Returns the label text, which is the truncated form if the caller truncated it.
	 */
	public String getPath() {
		return pathLabel.getText();
	}

	public void setForceUpdateSelected(boolean selected) {
		forceUpdateBox.setSelected(selected);
	}

	public boolean isForceUpdateSelected() {
		return forceUpdateBox.isSelected();
	}

}
