package net.lorrerel.GUI.platf.basic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.platf.AdvancedDialogUI;
import net.lorrerel.GUI.vcf.VCFUtilities;

/**
 * Provides default implementation for {@linkplain AdvancedDialog}
 * 
 */
public class BasicAdvancedDialogUI extends AdvancedDialogUI implements PropertyChangeListener {

	/**
	 * The dialog component this UI is installed on; set in installUI and cleared in uninstallUI,
	 * so every method that reads it is only valid while installed.
	 */
	protected AdvancedDialog panel;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton advancedButton;
	protected JButton hideButton;
	protected JPanel buttonPanel;
	protected JPanel basic;
	protected JFrame frame;
	protected JLabel label;
	protected JPanel formattedAdvanced;
	/**
	 * Letters already used as mnemonics, shared between the dialog content and the buttons so no
	 * two get the same one; emptied on uninstall.
	 */
	private Set<Character> mnemonics = new HashSet<Character>();

	/**
	 * This method is used to set the 'Ok Button' and 'Cancel Button' enabled or disabled according the values passed.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these two properties are mirrored onto the buttons; the buttons may not exist yet
		// if the event fires before installComponents has run.
		if ("okButtonEnabled".equals(evt.getPropertyName())) {
			if (okButton != null) {
				okButton.setEnabled(panel.isOkButtonEnabled());
			}
		} else if ("cancelButtonEnabled".equals(evt.getPropertyName())) {
			if (cancelButton != null) {
				cancelButton.setEnabled(panel.isCancelButtonEnabled());
			}
		}
	}

	/**
	 * Creates a UI for a {@linkplain AdvancedDialog}.
	 * 
	 * @param c
	 *            the {@linkplain AdvancedDialog}.
	 * @return the UI.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicAdvancedDialogUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The layout is set after installDefaults and before installComponents, because the
		// components are added with GridBagConstraints and need a GridBagLayout.
		panel = (AdvancedDialog) c;
		installDefaults();
		panel.setLayout(new GridBagLayout());
		installComponents();
		// Mnemonics are assigned to the content only after installComponents, so the buttons have
		// already claimed their letters and the content gets the remaining ones.
		if (panel.getBasic() != null)
			VCFUtilities.setMnemonicsRecursive(mnemonics, panel.getBasic());
		if (panel.getAdvanced() != null)
			VCFUtilities.setMnemonicsRecursive(mnemonics, panel.getAdvanced());
		panel.addPropertyChangeListener(this);
	}

	@Override
	public void uninstallUI(JComponent c) {
		// The listener is removed first so that property events fired while the components are
		// being torn down do not reach buttons that are being removed.
		panel.removePropertyChangeListener(this);
		uninstallComponents();
		panel.setLayout(null);
		uninstallKeyboardActions();
		uninstallListeners();
		uninstallDefaults();
		// Setting panel to null makes any later call on this UI fail until installUI runs again.
		panel = null;
		mnemonics.clear();
		super.uninstallUI(c);
	}

	/**
	 * This method is used to set the default properties to the panel.
	 */
	protected void installDefaults() {
		LookAndFeel.installBorder(panel, "AdvancedDialog.border");
		LookAndFeel.installColorsAndFont(panel, "AdvancedDialog.background", "AdvancedDialog.foreground",
				"AdvancedDialog.font");
	}

	/**
	 * This method removes the border installed by {@link #installDefaults()}.
	 */
	protected void uninstallDefaults() {
		LookAndFeel.uninstallBorder(panel);
	}

	/**
	 * This method is used to create a {@linkplain GridBagLayout}.
	 * 
	 * @return the layoutmanager.
	 */
	protected LayoutManager createLayoutManager() {
		return new GridBagLayout();
	}

	/**
	 * This method is used to create the 'Ok button'.
	 * 
	 * @return javax.swing.JButton 'Ok button'.
	 */
	protected JButton createOkButton() {
		return createOkButton(UIManager.getString("OptionPane.okButtonText"));
	}

	/**
	 * This method is to set the proprties to the 'Ok button'.
	 */
	protected JButton createOkButton(String label) {
		OkAction action = new OkAction(label);
		JButton button = new JButton(action);
		button.setEnabled(panel.isOkButtonEnabled());
		button.setName("ok.button");
		// Whenever the button is added to a window, it becomes that root pane's default button, so
		// Enter triggers OK; nothing happens while no root pane exists yet.
		button.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				JButton defaultButton = (JButton) e.getComponent();
				JRootPane root = SwingUtilities.getRootPane(defaultButton);
				if (root != null)
					root.setDefaultButton(defaultButton);
			}

			public void ancestorRemoved(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
		return button;
	}

	/**
	 * This method is used to create default'Cancel button'.
	 * 
	 * @return javax.swing.JButton 'Cancel button'.
	 */
	protected JButton createCancelButton() {
		return createCancelButton(UIManager.getString("OptionPane.cancelButtonText"));
	}

	/**
	 * This method is to set the properties to the 'Cancel button'.
	 */
	protected JButton createCancelButton(String label) {
		CancelAction action = new CancelAction(label);
		JButton button = new JButton(action);
		button.setEnabled(panel.isCancelButtonEnabled());
		button.setName("cancel.button");
		return button;
	}

	/**
	 * This method is used to create default 'Advanced button'.
	 * 
	 * @return javax.swing.JButton 'Advanced button'.
	 */
	protected JButton createAdvancedButton() {
		JButton button = new JButton();
		button.setName("advanced.button");
		button.setText(UIManager.getString("AdvancedDialog.advancedButtonText"));
		button.setIcon(UIManager.getIcon("AdvancedDialog.arrowDown"));
		button.addActionListener(new AdvancedAction());
		return button;
	}

	/**
	 * This method is used to set default properties to the 'Hide button'.
	 * 
	 * @return javax.swing.JButton 'Hide Button'.
	 */
	protected JButton createHideButton() {
		JButton button = new JButton();
		button.setName("hide.button");
		button.setText(UIManager.getString("AdvancedDialog.hideButtonText"));
		button.setIcon(UIManager.getIcon("AdvancedDialog.arrowUp"));
		button.addActionListener(new HideAction());
		return button;
	}

	/**
	 * This method is used to create the advanced panel in a proper format.
	 * 
	 * @return javax.swing.JPanel Advanced panel.
	 */
	protected JPanel createAdvancedPanel() {
		JPanel advanced = new JPanel();
		// With an icon, the advanced content is indented by the icon's width so it lines up with
		// the basic content. Either way it starts hidden until the Advanced button is pressed.
		// Without an advanced component, the result is an empty panel.
		if (panel.getIcon() != null) {
			if (panel.getAdvanced() != null) {
				advanced.setLayout(new GridBagLayout());
				advanced.setOpaque(false);
				if (panel.getAdvancedIcon() != null) {
					JLabel label = new JLabel(panel.getAdvancedIcon());
					GridBagConstraints c = new GridBagConstraints();
					c.insets = new Insets(2, 2, 2, 2);
					c.anchor = GridBagConstraints.NORTHWEST;
					advanced.add(label, c);
				} else {
					JPanel nullPanel = new JPanel();
					// A one pixel high placeholder takes the icon's width when there is no
					// separate advanced icon, keeping the same indent.
					Dimension iconSize = new Dimension(panel.getIcon().getIconWidth(), 1);
					nullPanel.setPreferredSize(iconSize);
					GridBagConstraints c = new GridBagConstraints();
					c.insets = new Insets(2, 2, 2, 2);
					advanced.add(nullPanel, c);
				}
				GridBagConstraints c = new GridBagConstraints();
				c.insets = new Insets(0, 2, 2, 2);
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.anchor = GridBagConstraints.CENTER;
				c.fill = GridBagConstraints.BOTH;
				advanced.add(panel.getAdvanced(), c);
				constructBorder(advanced, panel.getAdvancedGroupBoxText());
				advanced.setVisible(false);
			}
		} else {
			if (panel.getAdvanced() != null) {
				advanced.setLayout(new BorderLayout());
				advanced.add(panel.getAdvanced());
				constructBorder(advanced, panel.getAdvancedGroupBoxText());
				advanced.setVisible(false);
			}
		}
		return advanced;
	}

	/**
	 * This method is used to create the button panel.
	 * 
	 * @return javax.swing.JPanel Button panel.
	 */
	protected JPanel createButtonPanel() {
		// The OK and Cancel fields are set here, and setOkButtonEnabled and the related methods
		// depend on them.
		okButton = createOkButton();
		cancelButton = createCancelButton();
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(okButton, c);
		c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// When there is no advanced part, Cancel takes the leftover vertical space so that OK and
		// Cancel stay at the top.
		if (panel.getAdvanced() == null)
			c.weighty = 1.0;
		buttonPanel.add(cancelButton, c);
		if (panel.getAdvanced() != null) {
			// The hide button is created twice; only the second instance is stored and added to
			// the panel.
			hideButton = createHideButton();
			advancedButton = createAdvancedButton();
			hideButton = createHideButton();
			c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.weightx = 1.0;
			c.weighty = 1.0;
			// Advanced and Hide share the same cell at the bottom, and only one of them is visible
			// at a time.
			c.anchor = GridBagConstraints.SOUTH;
			c.gridwidth = GridBagConstraints.REMAINDER;
			buttonPanel.add(advancedButton, c);
			buttonPanel.add(hideButton, c);
			hideButton.setVisible(false);
		}
		if (panel.getAdvanced() != null) {
			// The array order decides which button is offered mnemonic letters first.
			JButton[] buttons = { okButton, cancelButton, advancedButton, hideButton };
			VCFUtilities.setMnemonics(mnemonics, buttons);
			resizeButtons(buttons);
		} else {
			JButton[] buttons = { okButton, cancelButton };
			VCFUtilities.setMnemonics(mnemonics, buttons);
			resizeButtons(buttons);
		}

		return buttonPanel;
	}

	/**
	 * This method is used to install the components.
	 */
	protected void installComponents() {
		buttonPanel = createButtonPanel();
		buttonPanel.setOpaque(false);
		basic = panel.getBasic();
		// getBasic must not be null here; installUI checks for null only after this method has
		// run.
		basic.setOpaque(false);
		formattedAdvanced = createAdvancedPanel();
		GridBagConstraints c;
		if (panel.getIcon() != null) {
			JPanel basicIcon = new JPanel();
			basicIcon.setOpaque(false);
			basicIcon.setLayout(new GridBagLayout());
			label = new JLabel(panel.getIcon());
			GridBagConstraints c1 = new GridBagConstraints();
			c1.insets = new Insets(2, 2, 2, 2);
			c1.gridx = 0;
			c1.gridy = 0;
			c1.anchor = GridBagConstraints.NORTHWEST;
			basicIcon.add(label, c1);
			c1 = new GridBagConstraints();
			c1.insets = new Insets(2, 2, 2, 2);
			c1.weightx = 1.0;
			c1.weighty = 1.0;
			c1.anchor = GridBagConstraints.CENTER;
			c1.fill = GridBagConstraints.BOTH;
			basicIcon.add(basic, c1);
			basic.setBorder(null);
			// With an icon, the titled border goes around the icon and content together, and the
			// content's own border is removed.
			constructBorder(basicIcon, panel.getGroupBoxText());
			c1 = new GridBagConstraints();
			c1.insets = new Insets(4, 4, 0, 4);
			c1.weightx = 1.0;
			c1.weighty = 1.0;
			c1.fill = GridBagConstraints.BOTH;
			c1.anchor = GridBagConstraints.CENTER;
			panel.add(basicIcon, c1);
			c1 = new GridBagConstraints();
			c1.insets = new Insets(4, 2, 0, 2);
			c1.weightx = 1.0;
			c1.weighty = 1.0;
			c1.fill = GridBagConstraints.BOTH;
			c1.anchor = GridBagConstraints.NORTH;
			c1.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(buttonPanel, c1);
			c1 = new GridBagConstraints();
			c1.insets = new Insets(4, 4, 4, 4);
			c1.weightx = 1.0;
			c1.fill = GridBagConstraints.HORIZONTAL;
			panel.add(formattedAdvanced, c1);
		} else {
			constructBorder(basic, panel.getGroupBoxText());
			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 0, 4);
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			panel.add(basic, c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 2, 0, 2);
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTH;
			c.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(buttonPanel, c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			panel.add(formattedAdvanced, c);
		}
		// The empty filler panel ends the last row, because it has gridwidth REMAINDER, so the
		// advanced panel stays on the first row's track.
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		c = new GridBagConstraints();
		c.insets = new Insets(0, 2, 0, 2);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		panel.add(filler, c);
	}

	/**
	 * Shows the advanced panel and replaces the 'Advanced button' by the 'Hide button'.
	 */
	@Override
	public void setHideLayout() {
		advancedButton.setVisible(false);
		hideButton.setVisible(true);
		formattedAdvanced.setVisible(true);
		// Lets listeners on the advanced component react when it becomes visible. After that the
		// dialog is packed so its size fits the new layout.
		panel.getAdvanced().firePropertyChange("PROPERTY_ADVANCED_VISIBLE", false, true);
		JDialog dialog = panel.getDialog();
		dialog.pack();
	}

	/**
	 * Hides the advanced panel and replaces the 'Hide button' by the 'Advanced button'.
	 */
	@Override
	public void setAdvancedLayout() {
		hideButton.setVisible(false);
		advancedButton.setVisible(true);
		formattedAdvanced.setVisible(false);
		// Moves focus back to the basic content so it does not stay on a component that is now
		// hidden.
		basic.requestDefaultFocus();
		panel.getAdvanced().firePropertyChange("PROPERTY_ADVANCED_VISIBLE", true, false);
		JDialog dialog = panel.getDialog();
		dialog.pack();
	}

	/**
	 * This method sets the border to a titledborder.
	 */
	protected JPanel constructBorder(JPanel message, String groupText) {
		// groupText may be null, which gives a titled border with no title.
		TitledBorder titledBorder = BorderFactory.createTitledBorder(groupText);
		titledBorder.setTitleJustification(TitledBorder.LEFT);
		message.setBorder(titledBorder);
		return message;
	}

	/**
	 * This method will remove all the existing components.
	 */
	protected void uninstallComponents() {
		panel.removeAll();
	}

	/**
	 * This method is used to resize the buttons.
	 * 
	 * @param buttons
	 *            buttons.
	 */
	private void resizeButtons(JButton[] buttons) {
		// Gives every button the largest preferred width and height among them. For example, sizes
		// 60x25 and 80x23 both become 80x25. The array must not be empty.
		Dimension initial = buttons[0].getPreferredSize();
		int width = (int) initial.getWidth();
		int height = (int) initial.getHeight();
		for (int i = 1; i < buttons.length; i++) {
			Dimension d = buttons[i].getPreferredSize();
			if ((int) d.getWidth() > width)
				width = (int) d.getWidth();
			if ((int) d.getHeight() > height)
				height = (int) d.getHeight();
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPreferredSize(new Dimension(width, height));
		}
	}

	/**
	 * Installes listeners.
	 */
	protected void installListeners() {
	}

	/**
	 * Uninstalles listeners.
	 */
	protected void uninstallListeners() {
	}

	/**
	 * Installes keyboard actions.
	 */
	protected void installKeyboardActions() {
	}

	/**
	 * Uninstalles keyboard actions.
	 */
	protected void uninstallKeyboardActions() {
	}

	/**
	 * Enables/disables the <code>Ok</code> button.
	 */
	@Override
	public void setOkButtonEnabled(boolean enabled) {
		// This method and the other OK and Cancel accessors throw an exception if called before
		// installComponents has run.
		okButton.setEnabled(enabled);
	}

	/**
	 * Returns true if the <code>Ok</code> button is enabled.
	 */
	@Override
	public boolean isOkButtonEnabled() {
		return okButton.isEnabled();
	}

	/**
	 * Enables/disables the <code>Cancel</code> button.
	 */
	@Override
	public void setCancelButtonEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	/**
	 * Returns true if the <code>Cancel</code> button is enabled.
	 */
	@Override
	public boolean isCancelButtonEnabled() {
		return cancelButton.isEnabled();
	}

	/**
	 * Enables/disables the <b>Advanced button</b>.
	 */
	@Override
	public void setAdvancedButtonEnabled(boolean enabled) {
		if (advancedButton != null)
			advancedButton.setEnabled(enabled);
	}

	/**
	 * Returns state of the <b>Advanced button</b>.
	 */
	@Override
	public boolean isAdvancedButtonEnabled() {
		// Reports the button as enabled when there is no Advanced button, that is, when there is
		// no advanced component.
		if (advancedButton != null)
			return advancedButton.isEnabled();
		else
			return true;
	}

	/**
	 * Enables/disables the <b>Hide button</b>
	 */
	public void setHideButtonEnabled(boolean enabled) {
		if (hideButton != null)
			hideButton.setEnabled(enabled);
	}

	/**
	 * Returns state of the <b>Hide button</b>
	 */
	public boolean isHideButtonEnabled() {
		if (hideButton != null)
			return hideButton.isEnabled();
		else
			return true;
	}

	private class OkAction extends AbstractAction {
		public OkAction(String label) {
			super(label);
		}

		public void actionPerformed(ActionEvent ev) {
			// asks the vetoable listeners of 'AdvancedDialog.ok.pressed' whether the dialog may close
			if (panel.checkVetoableChanges("AdvancedDialog.ok.pressed")) {
				panel.setPressedButton(AdvancedDialog.OK_OPTION);
				panel.getDialog().setVisible(false);
				panel.getDialog().dispose();
			}
		}
	}

	/**
	 * This action will set the value to {@linkplain AdvancedDialog} once the 'Cancel Button' is pressed.
	 */
	protected class CancelAction extends AbstractAction {
		public CancelAction(String label) {
			super(label);
		}

		public void actionPerformed(ActionEvent ev) {
			// Cancel is never vetoed; it always closes and disposes of the dialog.
			panel.setPressedButton(AdvancedDialog.CANCEL_OPTION);
			panel.getDialog().setVisible(false);
			panel.getDialog().dispose();
		}
	}

	/**
	 * This class is used to display the advanced panel when 'Advanced button' is pressed.
	 */
	private class AdvancedAction extends AbstractAction {
		public void actionPerformed(ActionEvent ev) {
			setHideLayout();
		}
	}

	/**
	 * This class is used to hide the advanced panel when 'Hide button' is pressed.
	 */
	private class HideAction extends AbstractAction {
		public void actionPerformed(ActionEvent ev) {
			setAdvancedLayout();
		}
	}
}
