package com.dratetro.workgroup.gui.search.config;

import javax.swing.ComboBoxModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.list.ProjectListModel;

/**
 * A project list usable as combo box model.
 * While nothing is selected, <code>getSelectedItem</code> returns a "no database selected" text.
 */
public final class ProjectListComboboxModel extends ProjectListModel implements ComboBoxModel
{
	/**
	 * Returned as the selection while none is set, so the combo box never shows an empty field.
	 */
	final static String NO_DB_SELECTED = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.RemoteHostListPanel.NO_DB_SELECTED");
	
	private Object selection;

	@Override
	public Object getSelectedItem()
	{
	    // Only null counts as "no selection"; any other value, including an empty string, is
	    // returned unchanged.
	    if( selection == null)
	        return NO_DB_SELECTED;
	    else 
	        return selection;
	}

	@Override
	public void setSelectedItem(Object selection)
	{
		this.selection = selection;
		fireContentsChanged(this, -1, -1);
	}
}
