package net.lorrerel.GUI.platf.basic;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.platf.OkCancelPanelUI;
import net.lorrerel.GUI.vcf.VCFUtilities;

/**
 * Default implementation for {@linkplain OkCancelPanel}
 * 
 */

public class BasicOkCancelPanelUI extends OkCancelPanelUI {

	protected OkCancelPanel panel;
	protected JButton okButton;
	protected JButton cancelButton;

	/**
	 * Creates a UI for a {@linkplain OkCancelPanel}.
	 * 
	 * @param c
	 *            the {@linkplain OkCancelPanel}.
	 * @return the UI.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicOkCancelPanelUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		panel = (OkCancelPanel) c;
		installDefaults();
		panel.setLayout(createLayoutManager());
		installComponents();
		installListeners();
		installKeyboardActions();
	}

	@Override
	public void uninstallUI(JComponent c) {
		uninstallComponents();
		panel.setLayout(null);
		uninstallKeyboardActions();
		uninstallListeners();
		uninstallDefaults();
		panel = null;
		super.uninstallUI(c);
	}

	/**
	 * This method is used to set the default preferences to the {@linkplain OkCancelPanel}.
	 */
	protected void installDefaults() {
		LookAndFeel.installBorder(panel, "OkCancelPanel.border");
		LookAndFeel.installColorsAndFont(panel, "OkCancelPanel.background", "OkCancelPanel.foreground",
				"OkCancelPanel.font");
	}

	/**
	 * This method removes the border installed by {@link #installDefaults()}.
	 */
	protected void uninstallDefaults() {
		LookAndFeel.uninstallBorder(panel);
	}

	/**
	 * This method is used to create the layout manager.
	 * 
	 * @return LayoutManager - the layout of the buttons to be displayed.
	 */
	protected LayoutManager createLayoutManager() {
		// A single row with any number of columns and an 8 pixel gap, so all buttons get the same
		// size.
		return new GridLayout(1, 0, 8, 0);
	}

	/**
	 * This method is used to create the 'Ok button'.
	 * 
	 * @return javax.swing.JButton OkButton, named '&lt;panel name&gt;.OkButton'
	 */
	protected JButton createOkButton() {
		JButton button = new JButton();
		String name = panel.getName();
		// If the panel has no name, this produces "null.OkButton".
		button.setName(name + ".OkButton");
		button.setText(UIManager.getString("OptionPane.okButtonText"));
		button.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				JButton defaultButton = (JButton) e.getComponent();
				JRootPane root = SwingUtilities.getRootPane(defaultButton);
				// OK takes focus and becomes the default button every time it is added to a
				// window.
				defaultButton.requestFocus();
				if (root != null)
					root.setDefaultButton(defaultButton);
			}

			public void ancestorRemoved(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.fireOkButtonPressed();
			}
		});
		return button;
	}

	/**
	 * This method is used to create the 'Cancel button'.
	 * 
	 * @return javax.swing.JButton CancelButton, named '&lt;panel name&gt;.CancelButton'
	 */
	protected JButton createCancelButton() {
		JButton button = new JButton();
		button.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				// Cancel becomes the default button only when OK is missing or hidden. Otherwise
				// the OK listener keeps that role.
				if (okButton == null || !(okButton.isVisible())) {
					JButton defaultButton = (JButton) e.getComponent();
					JRootPane root = SwingUtilities.getRootPane(defaultButton);
					defaultButton.requestFocus();
					if (root != null) {
						root.setDefaultButton(defaultButton);
					}
				}
			}

			public void ancestorRemoved(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
		String name = panel.getName();
		button.setName(name + ".CancelButton");
		button.setText(UIManager.getString("OptionPane.cancelButtonText"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.fireCancelButtonPressed();
			}
		});
		return button;
	}

	/**
	 * This method is used to install the components.
	 */
	protected void installComponents() {
		okButton = createOkButton();
		cancelButton = createCancelButton();
		// OK is passed first, so it gets its mnemonic letter before Cancel does.
		VCFUtilities.setMnemonics(okButton, cancelButton);
		panel.add(okButton);
		panel.add(cancelButton);
	}

	/**
	 * This method is used to remove the buttons.
	 */
	protected void uninstallComponents() {
		panel.remove(okButton);
		panel.remove(cancelButton);
	}

	/**
	 * This method is used to install the listeners.
	 */
	protected void installListeners() {
	}

	/**
	 * This method is used to uninstall the listeners
	 */
	protected void uninstallListeners() {
	}

	/**
	 * This method is used to install the keyboard Actions.
	 */
	protected void installKeyboardActions() {

	}

	/**
	 * This method is used to remove all the keyboard actions.
	 */
	protected void uninstallKeyboardActions() {
	}

	/**
	 * Enables/disables the <code>Ok</code> button.
	 */
	@Override
	public void setOkButtonEnabled(boolean enabled) {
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
	 * Sets the texts
	 * 
	 */
	@Override
	public void setButtonTexts(String okButtonText, String cancelButtonText) {
		if (okButtonText == null || cancelButtonText == null)
			throw new NullPointerException("okButtonText/cancelButtonText");
		// Before installation, texts that are not null are accepted but have no effect.
		if (okButton != null && cancelButton != null) {
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
		}
	}

	@Override
	public void setOkButtonVisible(boolean isVisible) {
		okButton.setVisible(isVisible);
	}

}
