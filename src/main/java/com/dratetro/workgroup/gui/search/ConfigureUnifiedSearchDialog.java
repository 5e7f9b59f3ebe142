/*
 * Shows an OK/Cancel dialog whose content is a RemoteHostListPanel built on the supplied
 * RemoteHostModel.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;

import java.awt.Frame;

import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;

public class ConfigureUnifiedSearchDialog extends AbstractOkCancelDialog
{
	private RemoteHostModel hostModel;

    /**
     * Returns a localized string (with given id) from the GuiLocalization instance
     * @param id localization key
     * @return localized string
     */
    private static String localize(String id)
    {
        return GuiLocalization.getInstance().getString(id);
    }
    
	public ConfigureUnifiedSearchDialog(Frame parent, RemoteHostModel model)
	{
		super(parent, localize("com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Title"));
		hostModel = model;
	}

    @Override
    protected void initContentPanel(JPanel contentPanel)
    {
		// The panel receives the model stored by the constructor.
		contentPanel.add(new RemoteHostListPanel(hostModel));
    }

	@Override
	protected boolean okAction()
	{
		// OK only hides and disposes the dialog; returning true reports success to the base
		// dialog, and nothing is read back from the panel here.
		setVisible(false);
		dispose();
		return true;
	}
}
