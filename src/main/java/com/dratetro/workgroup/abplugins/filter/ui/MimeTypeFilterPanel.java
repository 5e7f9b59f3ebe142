/*
 * Builds a transparent panel with a localized explanatory label followed by one checkbox row per
 * filter entry of a model. Each checkbox is wired straight to its entry, so ticking a box changes
 * the entry object in place. A ticked box means the entry is inactive, the inverse of isActive.
 * update throws away every row and rebuilds the panel from the given model.
 */
package com.dratetro.workgroup.abplugins.filter.ui;

import com.dratetro.workgroup.abplugins.filter.MimeTypeFilterElement;
import com.dratetro.workgroup.abplugins.filter.PropertyFilterElement;
import com.dratetro.workgroup.abplugins.filter.model.ViewFilterElement;
import com.dratetro.workgroup.abplugins.filter.model.ViewFilterModel;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Configuration;

public final class MimeTypeFilterPanel extends JPanel {
	/**
	 * Package-private, and the rows are built at once from the given model.
	 */
	MimeTypeFilterPanel(ViewFilterModel model) {
		init(model);
	}

	private void init(ViewFilterModel model) {
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		// A fixed gridx of 0 with a RELATIVE gridy puts each added component in a new row below
		// the last one, in the order they are added.
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.weightx = 1;
		String comment = GuiLocalization.getInstance()
		        .getString(
		                "com.dratetro.workgroup.abplugins.filter.ui.MimeTypeFilterPanel.comment");
		JLabel commentLabel = new JLabel(comment);
		commentLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(commentLabel, gc);
		// An empty model leaves only the comment label in the panel.
		int size = model.size();
		for (int idx = 0; idx < size; idx++) {
			add(createCheckbox(model.get(idx)), gc);
		}
		setOpaque(false);
	}

	public void update(ViewFilterModel model) {
		// removeAll must come first because init only appends, so without it every row would
		// appear twice.
		removeAll();
		init(model);
	}

	private JComponent createCheckbox(final ViewFilterElement element) {
		JPanel panel = new JPanel(new BorderLayout());
		final JCheckBox checkBox = new JCheckBox();

		JLabel label = new JLabel(element.getName());
		panel.setOpaque(false);
		checkBox.setOpaque(false);

		label.setLabelFor(checkBox);
		label.setIconTextGap(5);
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

		// Mime type entries get the icon for their mime type. Property entries get an icon only
		// for the referenced-asset key, and only when that configuration flag is on (it defaults
		// to false). Other entries get no icon.
		if (element instanceof MimeTypeFilterElement) {
			label.setIcon(WorkgroupIconMutator
			        .getIcon(((MimeTypeFilterElement) element).getMimeType()));
		} else if (element instanceof PropertyFilterElement) {
			if (((PropertyFilterElement) element).getPropertKey().equals(
			        AvPropertyKeys.REFERENCED_ASSET)) {
				// show referenced asset sign if user wants it
				if (Configuration
				        .getInstance()
				        .getBoolean(
				                "net.lorrerel.GUI.WorkgroupIconMutator.showReferencedAssetOverlay",
				                false)) {
					label.setIcon(UIManager.getIcon("Tree.referencedAssetIconOverlay"));
					// The negative gap makes the text overlap the overlay icon by 5 pixels instead
					// of sitting beside it.
					label.setIconTextGap(-5);
				}
			} else {
				label.setIconTextGap(5);
			}
		}

		// The mapping is inverted: an active entry shows unticked. For example, ticking an active
		// entry makes the listener call setActive(false).
		checkBox.setSelected(!element.isActive());
		// A ChangeListener also fires on button model changes other than selection, such as a
		// press. Each call recomputes the value from the current selection, so repeated calls set
		// the same value.
		checkBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				element.setActive(!checkBox.isSelected());
			}
		});

		// Clicking the label toggles the checkbox, which fires the change listener above and so
		// updates the entry.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				checkBox.setSelected(!checkBox.isSelected());
			}
		});

		panel.add(checkBox, BorderLayout.WEST);
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}
}
