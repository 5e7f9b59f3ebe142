/*
 * Builds a settings tab with a thumbnail-size combo box, an aspect-ratio combo box and a "show
 * files in tree" check box. initComponents creates and lays out the widgets, then the constructor
 * fills and presets them from Settings. The size choices are generated in code, while the aspect
 * ratio names come from localization and are matched by index to ASPECT_RATIOS. onOk writes the
 * three selections back under the same keys the constructor reads. onCancel changes nothing, and
 * the aspect ratio controls are shown only when a Configuration flag is set.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.lorrerel.common.l10n.Localizations;

/**
 * Preview panel of the settings dialog.
 */
public class SettingsDialogPreviewPanel extends SettingsTab
{
	public static final String THUMBNAIL_SIZE_SETTING_NAME =
		"net.lorrerel.GUI.PreviewDialog.ThumbSize";
	public static final String THUMBNAIL_ASPECT_RATIO_SETTING_NAME =
		"net.lorrerel.GUI.PreviewDialog.AspectRatio";
	public static final String SHOW_FILES_IN_TREE_SETTING_NAME =
		"net.lorrerel.GUI.PreviewDialog.ShowFilesInTree";

	public static final int DEFAULT_THUMBNAIL_SIZE = 64;
	public static final double DEFAULT_ASPECT_RATIO = 1;

	/**
	 * Read once, when the class is loaded, from a Configuration key, with true passed as the
	 * fallback; later changes to that key do not affect this constant.
	 */
	public static final boolean DEFAULT_SHOW_FILES_IN_TREE = 
		Configuration.getInstance()
		.getBoolean("net.lorrerel.GUI.tree.DefaultNodeTree.ShowFilesInTree",
			true
		);

	public static final boolean DEFAULT_SCALE_THUMBNAILS = true;

	/**
	 * Parallel to the localized name list: the name at index i labels the ratio at index i. Adding
	 * a ratio therefore needs a name at the same position, or the constructor throws. onOk stores
	 * the entry at the selected index, for example index 3 stores 2.28.
	 */
	private static final double [] ASPECT_RATIOS =
	{ 1, 2.35, 1.33, 2.28, 1.37, 1.25, 1.481, 1.778 };


	private JComboBox aspectRatioComboBox;
	private JLabel aspectRatioLabel;
	private JPanel fillerPanel;
	private JCheckBox showFilesCheckBox;
	private JPanel sizePanel;
	private JPanel treePanel;
	private JComboBox widthComboBox;
	private JLabel widthLabel;
	/** Creates new form PreviewPanel */
	public SettingsDialogPreviewPanel()
	{
		// Must run first, because every later step dereferences widgets it creates.
		initComponents();
		// Fill the comboboxes with proper values
		Settings settings = Settings.getInstance();

		int thumbSize = settings.getInt(THUMBNAIL_SIZE_SETTING_NAME,
			DEFAULT_THUMBNAIL_SIZE
		);

		Vector<String> sizes = new Vector<String>();
		// Three passes, doubling each time, give the choices "64", "128" and "256". A stored size
		// of 128 sets selIndex to 1.
		int size = 64;
		int selIndex = -1;

		for (int i = 0; i < 3; i++)
		{
			sizes.addElement(Integer.toString(size));

			if (size == thumbSize)
			{
				selIndex = i;
			}

			size = size * 2;
		}

		widthComboBox.setModel(
			new DefaultComboBoxModel<String>(sizes)
		);

		// A stored size outside the three choices, such as 100, leaves selIndex at -1. The combo
		// then keeps the model's initial selection, the first item, so 64 is shown and saved on
		// OK.
		if (selIndex != -1)
		{
			widthComboBox.setSelectedIndex(selIndex);
		}

		// Set up aspect ratio.

		double aspectRatio = settings.getDouble(THUMBNAIL_ASPECT_RATIO_SETTING_NAME,
			DEFAULT_ASPECT_RATIO
		);

		String [] aspectRatioNames =
			Localizations.getStrings( GuiLocalization.getInstance(),
				"net.lorrerel.GUI.SettingsDialog.PreviewPanel.AspectRatio.Names"
			);

		// Thrown unconditionally from the constructor, not only when assertions are enabled, so a
		// mismatched localization prevents the tab from being built.
		if (aspectRatioNames.length != ASPECT_RATIOS.length)
		{
			throw new AssertionError("Aspect ratio list and name list inconsistent");
		}

		selIndex = -1;

		for (int i = 0; i < ASPECT_RATIOS.length; i++)
		{
			// Exact double comparison: a stored 1.33 matches index 2, but 1.333 matches nothing,
			// and the first name (ratio 1) stays selected. There is no break, so the last equal
			// entry would win.
			if (ASPECT_RATIOS[i] == aspectRatio)
			{
				selIndex = i;
			}
		}

		aspectRatioComboBox.setModel(
			new DefaultComboBoxModel<String>(aspectRatioNames)
		);

		if (selIndex != -1)
		{
			aspectRatioComboBox.setSelectedIndex(selIndex);
		}

		// Init "show files in tree" - checkbox.
		boolean showFiles = settings.getBoolean(
			SHOW_FILES_IN_TREE_SETTING_NAME, DEFAULT_SHOW_FILES_IN_TREE
		);

		showFilesCheckBox.setSelected(showFiles);

		// The aspect ratio selection is only shown if configured.
		boolean aspectRatioVisible =
			net.lorrerel.common.Configuration.getInstance().getBoolean(
				"net.lorrerel.GUI.SettingsDialog.showAspectRatioSel"
			);

		// Only hides the controls. onOk still saves the combo's selection, which is the stored
		// ratio when it matched, or 1 otherwise.
		aspectRatioComboBox.setVisible(aspectRatioVisible);
		aspectRatioLabel.setVisible(aspectRatioVisible);
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds two titled panels stacked vertically: a size row (label, size combo, ratio label,
        // ratio combo) and a tree panel holding the check box.
        sizePanel = new JPanel();
        widthLabel = new JLabel();
        widthComboBox = new JComboBox<>();
        aspectRatioLabel = new JLabel();
        aspectRatioComboBox = new JComboBox<>();
        fillerPanel = new JPanel();
        treePanel = new JPanel();
        showFilesCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        setOpaque(false);
        sizePanel.setLayout(new GridBagLayout());

        sizePanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.SizePanel.Border.Label")));
        sizePanel.setOpaque(false);
        widthLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.WidthLabel.Text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        sizePanel.add(widthLabel, gridBagConstraints);

        widthComboBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 7);
        sizePanel.add(widthComboBox, gridBagConstraints);

        aspectRatioLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.AspectRatioLabel.Text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 7, 4, 4);
        sizePanel.add(aspectRatioLabel, gridBagConstraints);

        aspectRatioComboBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        sizePanel.add(aspectRatioComboBox, gridBagConstraints);

        fillerPanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        // With no gridx set, the filler goes to the right of the previous cell in the row. Its
        // weightx of 1 absorbs spare width, so the four controls stay packed to the left.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        sizePanel.add(fillerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(sizePanel, gridBagConstraints);

        treePanel.setLayout(new GridBagLayout());

        treePanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.TreePanel.Border.Label")));
        treePanel.setOpaque(false);
        showFilesCheckBox.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.ShowFilesCheckBox.Text"));
        showFilesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        treePanel.add(showFilesCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Only the tree panel has vertical weight, so it takes the spare height and keeps both
        // panels at the top of the tab.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(treePanel, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

	@Override
	public boolean onOk(final JDialog dialog)
	{
		Settings settings = Settings.getInstance();

		// Relies on the combo having a selection, which the non-empty model set in the constructor
		// provides. The index is mapped through ASPECT_RATIOS rather than parsed from the
		// localized name.
		settings.set(THUMBNAIL_ASPECT_RATIO_SETTING_NAME,
			new Double( ASPECT_RATIOS[ aspectRatioComboBox.getSelectedIndex() ] )
		);

		// The size is parsed back from the displayed text, for example "256" becomes 256, so the
		// choices must stay plain integers.
		settings.set(THUMBNAIL_SIZE_SETTING_NAME,
			new Integer( Integer.parseInt(
				widthComboBox.getSelectedItem().toString() ) )
		);

		settings.set(SHOW_FILES_IN_TREE_SETTING_NAME,
			Boolean.valueOf(showFilesCheckBox.isSelected())
		);

		// Returning true tells the dialog every value was stored and it may close.
		return true;
	}

	@Override
	public boolean onCancel(final JDialog dialog)
	{
		// Nothing needs undoing, because Settings is written only in onOk.
		return true;
	}

	@Override
	public String getTitle()
	{
		return GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.PreviewPanel.Name");
	}
}
