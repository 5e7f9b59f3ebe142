package net.lorrerel.GUI.dialogs.commands;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.layout.VerticalFlowLayout;

/**
 * Base class for all command dialogs.
 * <p>
 * Command dialogs are intended to be used prior to executing a client command.
 */
public abstract class AbstractCommandDialog extends AdvancedDialog {

	private JPanel mainContent;

	private Container basicOptionPanel;

	private Container advancedOptionPanel;

	private JCheckBox hideBox;

	/**
	 * Without an action the title, OK text and icon are left as the base dialog sets them.
	 */
	public AbstractCommandDialog() {
		this(null);
	}

	public AbstractCommandDialog(AbstractGUIAction action) {
		// The basic panel is built in the constructor, so mainContent, basicOptionPanel and
		// hideBox are non-null before any public method runs.
		setBasic(createBasicPanel());
		if (action != null) {
			String actionName = action.getName();
			setTitle(actionName);
			setOkButtonText(actionName);
			setIcon(action.getLargeIcon());
		}
	}

	private JPanel createBasicPanel() {
		JPanel basicPanel = new JPanel(new GridBagLayout());

		this.mainContent = new JPanel(new BorderLayout());
		{
			// add the mainContent panel to the dialog
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1.0;
			basicPanel.add(mainContent, c);
		}

		this.basicOptionPanel = new JPanel(new VerticalFlowLayout());
		{
			// add the basicOptionPanel to the dialog
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.REMAINDER;
			// Only the option panel takes vertical weight, so extra height goes to the options and
			// the main content stays pinned to the top.
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(4, 0, 0, 0);
			c.weightx = 1.0;
			c.weighty = 1.0;
			basicPanel.add(basicOptionPanel, c);
		}

		this.hideBox = HiddenDialogUtilities.createHideDialogCheckBox();
		{
			// add the hidden check box to the dialog ;)
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1.0;
			basicPanel.add(hideBox, c);
		}

		return basicPanel;
	}

	/**
	 * Initializes the advanced panel by constructing one if none is set yet.
	 */
	private void initAdvancedPanel() {
		// The advanced panel is built lazily, so a dialog that never adds an advanced option never
		// gets one and getAdvancedOptionList stays empty.
		if (getAdvanced() == null) {
			setAdvanced(createAdvancedPanel());
		}
	}

	/**
	 * Creates the advanced panel by returning a vertical flow panel for the
	 * advanced options.
	 * 
	 * @return the new advanced option panel
	 */
	private JPanel createAdvancedPanel() {
		// The field is kept as well as handed to setAdvanced, because addAdvancedOption adds to
		// this field and not to whatever getAdvanced returns.
		this.advancedOptionPanel = new JPanel(new VerticalFlowLayout());
		return (JPanel) advancedOptionPanel;
	}

	/**
	 * Sets the main component of this dialog, replacing any previous one.
	 * 
	 * @param comp
	 *            the component to add, may be null to clear
	 */
	public void setMainContent(Component comp) {
		// removeAll comes first so that at most one component is ever held, which lets
		// getMainContent read index 0.
		mainContent.removeAll();
		if (comp != null) {
			mainContent.add(comp);
		}
	}

	/**
	 * Gets the main component of this dialog.
	 * 
	 * @return the main component, or null if none is set
	 */
	public Component getMainContent() {
		if (mainContent.getComponentCount() > 0) {
			return mainContent.getComponent(0);
		}
		return null;
	}

	/**
	 * Adds a component to the enclosed basic options panel.
	 * <p>
	 * The component of type {@code JToggleButton} will have its maximum size
	 * changed to its preferred size to disable its squishiness in flow panels.
	 * In addition, the component will be added to the basic-option panel within
	 * this dialog.
	 * 
	 * @param comp
	 *            the component to add
	 * @see net.lorrerel.GUI.layout.VerticalFlowLayout
	 */
	public void addBasicOption(Component comp) {
		// Toggle buttons are held to their preferred size so the vertical flow layout cannot
		// stretch them across the width.
		if (comp instanceof JToggleButton) {
			comp.setMaximumSize(comp.getPreferredSize());
		}
		basicOptionPanel.add(comp);
	}

	/**
	 * Adds a component to the enclosed advanced options panel.
	 * <p>
	 * The component of type {@code JToggleButton} will have its maximum size
	 * changed to its preferred size to disable its squishiness in flow panels.
	 * In addition, the component will be added to the advanced-option panel
	 * within this dialog.
	 * 
	 * @param comp
	 *            the component to add
	 * @see net.lorrerel.GUI.layout.VerticalFlowLayout
	 */
	public void addAdvancedOption(Component comp) {
		initAdvancedPanel();
		// If getAdvanced was already set from outside before the first call, initAdvancedPanel
		// builds nothing, this field stays null and the component is silently dropped.
		if (advancedOptionPanel != null) {
			if (comp instanceof JToggleButton) {
				comp.setMaximumSize(comp.getPreferredSize());
			}
			advancedOptionPanel.add(comp);
		}
	}

	public Component[] getBasicOptionList() {
		return basicOptionPanel.getComponents();
	}

	public Component[] getAdvancedOptionList() {
		if (advancedOptionPanel != null) {
			return advancedOptionPanel.getComponents();
		}
		// An empty array rather than null, so callers can loop without a check when no advanced
		// option was ever added.
		return new Component[]{};
	}

	/**
	 * Sets if the hidden dialog checkbox should be visible.
	 * 
	 * @param visible
	 *            true if the box should be visible, false otherwise
	 */
	public void setHideDialogVisible(boolean visible) {
		hideBox.setVisible(visible);
	}

	/**
	 * Tests if the hide dialog check-box is visible or not.
	 */
	public boolean isHideDialogVisible() {
		return hideBox.isVisible();
	}

	/**
	 * Sets the checkbox to hide the dialog.
	 * 
	 * @param selected
	 *            selects or de-selects the box
	 */
	public void setHideDialogSelected(boolean selected) {
		hideBox.setSelected(selected);
	}

	/**
	 * Tests if the hide box is selected or de-selected.
	 * 
	 * @return true if the box is selected, false if not
	 */
	public boolean isHideDialogSelected() {
		return hideBox.isSelected();
	}
}
