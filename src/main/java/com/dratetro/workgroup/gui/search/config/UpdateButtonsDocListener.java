/*
 * Forwards every insert, removal and attribute change of a watched text document to the owning
 * CreateHostParam's updateButtons, so the owner can update its buttons as the user types.
 */
package com.dratetro.workgroup.gui.search.config;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the buttons of the main panel if the document is modified.
 */
public final class UpdateButtonsDocListener implements DocumentListener
{
	private final CreateHostParam mainPanel;

	public UpdateButtonsDocListener(CreateHostParam mainPanel)
	{
		this.mainPanel = mainPanel;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		mainPanel.updateButtons();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		mainPanel.updateButtons();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		mainPanel.updateButtons();
	}
}
