/*
 * Modal dialog offering three choices, each shown as a titled section with a message and one
 * button. Every button's listener records ok_pressed and isExpliciteSelected and then hides the
 * dialog. Because the dialog is modal, showDialog blocks in show() until a button hides it, then
 * returns ok_pressed. Callers read isExplicitReadableSelected after showDialog returns. As each
 * section is built, its button is widened so that all option buttons share the largest preferred
 * width.
 */
package com.dratetro.workgroup.gui.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.DialogUtilities;

/**
 * This is a message dialog box to remind user about the Explicit Readable check box in role pane
 * and the implicate as option.
 */
class VisbilityCheckMessageDialog extends JDialog
{
	/**
	 * Set true only by the first two option buttons; showDialog clears it first, so a cancel or
	 * closing the window yields false.
	 */
	private boolean ok_pressed = false;
	private boolean isExpliciteSelected = false;
	
	/**
	 * Every option button in creation order, kept so that earlier buttons can be widened when a
	 * wider one arrives.
	 */
	private List optionButtons = new ArrayList();
	/**
	 * Starts at -1 so the first button's width always becomes the biggest.
	 */
	private int biggestButtonWidth = -1;
	
	private static String localize(final String key)
	{
		return GuiLocalization.getInstance().getString(key);
	}
	
	/**
	 * Creates a modal dialog reminding the user to check the "explicit read" box on each of the roles.
	 */
	public VisbilityCheckMessageDialog(final Frame owner)
	{
		// The true flag makes the dialog modal, which is what lets show() in showDialog wait for a
		// button press.
		super(owner, true);
		setTitle(localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.Title"));
		
		initComps();
	}
	
	private void initComps()
	{
		final String buttonName = localize("net.lorrerel.GUI.UIManager.ApplyButtonText");
		final String explicitMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.ExplicteRolesMsg");
		final String explicitTitleMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.ExplicteRolesMsg.Title");
		
		final String otherMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.SpecialFolderMsg");
		final String otherTitleMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.SpecialFolderMsg.Title");
		
		final String cancelMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.CancelMsg");
		final String cancelTitleMsg = localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.CancelMsg.Title");
		final String cancelButtonName = localize("net.lorrerel.GUI.UIManager.CancelButtonText");
		
		final JPanel optionPanel = new JPanel(new VerticalFlowLayout(10));
		optionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// First choice: accepted with the explicit option, so both flags become true.
		optionPanel.add(createSectionPanel(explicitTitleMsg, explicitMsg, buttonName, new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				isExpliciteSelected = true;
				ok_pressed = true;
				setVisible(false);
			}
		}));
		
		// Second choice: accepted, but without the explicit option.
		optionPanel.add(createSectionPanel(otherTitleMsg, otherMsg, buttonName, new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				isExpliciteSelected = false;
				ok_pressed = true;
				setVisible(false);
			}
		}));
		
		// The cancel section passes true, making its button the root pane's default button so
		// Enter triggers cancel.
		optionPanel.add(createSectionPanel(cancelTitleMsg, cancelMsg, cancelButtonName, true, new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				isExpliciteSelected = false;
				ok_pressed = false;
				setVisible(false);
			}
		}));
		
		final JComponent mainDesciptionBox = createTextBox(localize("com.dratetro.workgroup.gui.components.VisbilityCheckMessageDialog.Description"));
		mainDesciptionBox.setFont(mainDesciptionBox.getFont().deriveFont(Font.BOLD));
		
		// Get the warning icon
		final Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");
		final JLabel label = new JLabel(warningIcon);
		
		final JPanel descPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constrains = new GridBagConstraints();
		constrains.anchor = GridBagConstraints.NORTHWEST;
		constrains.insets = new Insets(10, 10, 4, 10);

		descPanel.add(label, constrains);

		constrains = new GridBagConstraints();
		// REMAINDER ends the row after the icon, and weightx gives the description all the extra
		// width.
		constrains.gridwidth = GridBagConstraints.REMAINDER;
		constrains.anchor = GridBagConstraints.NORTHWEST;
		constrains.insets = new Insets(10, 4, 4, 4);
		constrains.weightx = 1.0;

		descPanel.add(mainDesciptionBox, constrains);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(optionPanel, BorderLayout.CENTER);
		getContentPane().add(descPanel, BorderLayout.NORTH);
	}
	
	private JPanel createSectionPanel(final String title,
			final String message,
			final String buttonName,
			final ActionListener action)
	{
		return createSectionPanel(title, message, buttonName, false, action);
	}
	
	private JPanel createSectionPanel(final String title, 
			final String message,
			final String buttonName,
			final boolean defaultButton,
			final ActionListener action)
	{
		final JPanel section = new JPanel(new GridBagLayout());
		section.setBorder(BorderFactory.createTitledBorder(title));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(4, 4, 4, 4);
		section.add(createTextBox(message), constraints);

		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.insets = new Insets(4, 4, 4, 4);
		final JButton button = new JButton(buttonName);
		button.addActionListener(action);
		
		section.add(button, constraints);
		
		if (defaultButton)
		{
			getRootPane().setDefaultButton(button);
		}
		
		// Each new button is registered here, so the widths stay equal however many sections are
		// added.
		updateOptionButtonWidth(button);
		
		return section;
	}
	
	/**
	 * Example: buttons of widths 60, 80 and 70 arrive in turn. 60 beats -1, so biggest becomes 60.
	 * 80 beats 60, so both buttons are set to 80, each keeping its own height. 70 loses, so it
	 * takes the else branch and is set to 80.
	 */
	private void updateOptionButtonWidth(final JButton newButton)
	{
		optionButtons.add(newButton);
		
		// Read before any override of this button, so it is the width its text needs.
		int width = newButton.getPreferredSize().width;
		if (width > biggestButtonWidth)
		{
			biggestButtonWidth = width;
			
			Iterator itr = optionButtons.iterator();
			
			final Dimension size = new Dimension(width, 0);
			while (itr.hasNext())
			{
				final JButton button = (JButton) itr.next();
				size.height = button.getPreferredSize().height;
				
				button.setPreferredSize(size);
			}
		}
		else
		{
			newButton.setPreferredSize(new Dimension(biggestButtonWidth, newButton.getPreferredSize().height));
		}
	}
	
	private JComponent createTextBox(final String text)
	{
		final JTextArea box = new JTextArea();
		
		// Make it look like a label
		box.setCaretColor(getBackground());
		// Caret and selection are painted in the dialog background, so with editing and focus off
		// the text area looks like a wrapped label.
		box.setSelectionColor(getBackground());
		box.setSelectedTextColor(box.getForeground());
		box.setEditable(false);
		box.setOpaque(false);
		box.setText(text);
		box.setFocusable(false);
		
		return box;
	}
	
	/**
	 * Meaningful only after showDialog returns; it is false for the second choice and for cancel.
	 */
	public boolean isExplicitReadableSelected()
	{
		return isExpliciteSelected;
	}

	/**
	 * Show the dialog, returns true if ok pressed
	 */
	public boolean showDialog(final Component parent)
	{
		// Reset so a result from an earlier showing can't leak into this one.
		ok_pressed = false;
		
        // pack runs after all sections exist, so it uses the equalized button widths.
        pack();
        
		setResizable(false);
		DialogUtilities.setLocationRelativeTo(this, parent);
		
        // Blocks until a button listener calls setVisible(false); by then ok_pressed holds the
        // user's choice.
        show();
        return ok_pressed;
	}
}
