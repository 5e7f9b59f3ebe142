package com.dratetro.workgroup.gui.search.config;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.search.RemoteHostListPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.l10n.Localizations;

/**
 * The table model for the remote host table.
 */
public final class HostTableModel extends AbstractTableModel {
	
	/** The serial version UID. */
	private static final long serialVersionUID = 1L;
	
    /**
     * The column count comes from the localized string list, and getValueAt handles indices 0 to
     * 3, so the list should have four entries.
     */
    private String[] columns = Localizations.getStrings(GuiLocalization.getInstance(), 
        "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Columns");
    private List data = null;
    private final RemoteHostModel model;

    /**
     * Creates a new instance of HostTableModel.
     * 
     * @param model the remote host model.
     * @throws NullPointerException if model is null.
     */
    public HostTableModel(final RemoteHostModel model) {
        super();

        if (model == null) {
            throw new NullPointerException("model");
        }

        this.model = model;
        // Keeps the host list as returned; reload() fetches it again after model changes.
        this.data  = model.getHostList();
    }

    /**
     * Reloads the table model.
     */
    public void reload() {
        // Tells the table every old row is gone before switching lists, using the old size, and
        // then reports the new rows; for example 3 old rows give deleted 0..2.
        if (!data.isEmpty()) {
            fireTableRowsDeleted(0, data.size() - 1);
        }

        data = model.getHostList();

        if (!data.isEmpty()) {
            fireTableRowsInserted(0, data.size() - 1);
        }
    }

    public String getColumnName(int column) {
        return columns[column];
    }
    
    public int getColumnCount() {
        return columns.length;
    }
    
    public int getRowCount() {
        return data.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final RemoteHost obj = get(rowIndex);
        
        switch (columnIndex) {
	        case 0:
	            return obj.getHostName();
	        
	        case 1:
	            // A host without a database, such as a plugin host, shows an empty cell rather
	            // than null.
	            return obj.getDatabaseName() != null ? obj.getDatabaseName() : "";
	        
	        case 2:
	            return obj.getNickName();
	        
	        case 3: 
	        	return getHostType(obj);
	        	
	        default:
	            return obj.getNickName();
        }
    }

    /**
     * Returns the type of the host.
     * 
     * @param obj the host.
     * @return the type of the host.
     */
    private String getHostType(RemoteHost obj) {
		RemoteHostClass type	= obj.getHostClass();

		switch(type) {
      	case INTERPLAY_1x:
			return RemoteHostListPanel.ALIENBRAIN_TYPE_LABEL;
			
		case PLUGIN:
			return RemoteHostListPanel.PLUGIN_TYPE_LABEL;
			
		default:
			return type.toString();
		}
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // do nothing
    }
    
    /**
     * Gets the server item in the specified row.
     * 
     * @param row the row index.
     * @return the server item in the specified row.
     */
    private RemoteHost get(int row) {
        return (RemoteHost)data.get(row);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    /**
     * Removes the specified indices.
     * 
     * @param indecies the row indices of the hosts to remove.
     */
    public void remove(int[] indecies) {
        // Collects the hosts before removing any, so removals from the model cannot shift the
        // indices that are still being resolved.
        final List<RemoteHost> hosts = new ArrayList<RemoteHost>();
        for (int i: indecies) {
            hosts.add(get(i));
        }

        for (final RemoteHost host: hosts) {
            model.removeHost(host);
        }
        // Refreshes the cached list and the table after the removals.
        reload();
    }
}
