package net.lorrerel.GUI.renderers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A custom renderer which extracts and displays box with a no selected state until the <code>setState()</code> method
 * is called. As a result the check box state does not react to <code>setValue()</code>.
 * <p>
 * Note: Use <code>getCheckBox()</code> to access the <code>JCheckBox</code> for proper updates and installation in a
 * production environment.
 * 
 */
public class CheckBoxRenderer extends DefaultRenderer {

	private JCheckBox stateBox;
	private JPanel container;
	private boolean showSelection = false;

	public CheckBoxRenderer() {
		super();
		container = new JPanel();
		container.setLayout(new GridBagLayout());
		container.setOpaque(false);

		stateBox = new JCheckBox();
		stateBox.setBorderPaintedFlat(true);
		stateBox.setOpaque(false);
		GridBagConstraints constrains = new GridBagConstraints();
		constrains.fill = GridBagConstraints.BOTH;
		// One pixel of right inset separates the check box from the label text.
		constrains.insets = new Insets(0, 0, 0, 1);
		constrains.weighty = 1;
		container.add(stateBox, constrains);
		constrains = new GridBagConstraints();
		constrains.fill = GridBagConstraints.BOTH;
		// Only the label takes extra width, so the check box keeps its preferred size at the left.
		constrains.weightx = 1;
		constrains.weighty = 1;
		// This label is added to its own container; getComponent returns the container, not the
		// label.
		container.add(this, constrains);
	}

	/**
	 * Set if the should show a selected color against the check box
	 */
	public void setCheckBoxShouldShowSelection(boolean showSelection) {
		this.showSelection = showSelection;
	}

	public boolean getCheckBoxShouldShowSelection() {
		return this.showSelection;
	}

	public boolean getState() {
		return stateBox.isSelected();
	}

	/**
	 * Sets the state of the <code>JCheckBox</code>.
	 * 
	 * @param state
	 *            To set the box
	 */
	public void setState(boolean state) {
		stateBox.setSelected(state);
	}

	@Override
	public Component getComponent() {
		return container;
	}

	@Override
	public void setValue(Object value, boolean isSelected) {
		super.setValue(value, isSelected);
		// The container shows the selection background only when enabled; otherwise only the label
		// itself is highlighted.
		if (isSelected && this.getCheckBoxShouldShowSelection()) {
			container.setOpaque(true);
			container.setBackground(this.getSelectionBackground());
		} else {
			container.setOpaque(false);
		}
	}

	/**
	 * Returns true if the point is within the check box area.
	 */
	public boolean isStateBoxAt(Point p) {
		Dimension size = stateBox.getPreferredSize();

		// Bounds are exclusive, so points on the edge or at zero are outside; p must be relative
		// to the container.
		return p.x > 0 && p.x < size.width && p.y > 0 && p.y < size.height;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.getCheckBox().setEnabled(enabled);
	}

	public JCheckBox getCheckBox() {
		return stateBox;
	}
}
