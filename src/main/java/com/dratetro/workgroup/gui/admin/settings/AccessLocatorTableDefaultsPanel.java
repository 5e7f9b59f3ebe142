/*
 * Shows a column configuration panel for the locator table and loads and saves its enabled columns
 * as a setting of the node's project, through workers on the caller's dispatcher. Both operations
 * return at once for a null node, and after a load the panel is enabled only for a ProjectNode.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.application.view.LocatorTableColumnUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.StringUtilities;

public class AccessLocatorTableDefaultsPanel extends AbstractEnablablePanel implements
		ApplicationDatabaseSettingsPanel {

	private LocatorTableColumnUtilities.LocatorColumnConfigPanel columnConfigPanel;
	
	public AccessLocatorTableDefaultsPanel() {
		super(new BorderLayout());
		JPanel contentPanel = createContentPanel();
		add(contentPanel, BorderLayout.CENTER);
		columnConfigPanel = LocatorTableColumnUtilities.createColumnConfigPanel();
		contentPanel.add(columnConfigPanel);
	}
	
	public Component getComponent() {
		return this;
	}

	public String getDisplayName() {
		return AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessLocatorTableDefaultsPanel.displayName");
	}

	public void loadSettings(final Node node, ExecutorService dispatcher) {
		if (node == null)
			return;
		new AvidSwingWorker<List<String>>(dispatcher)
		{

			@Override
			public List<String> construct() throws Exception {
				// The false flag is passed through unchanged to the column utilities.
				return LocatorTableColumnUtilities.getColumnsFromSetting(node, false);
			}

			@Override
			public void finished() {
				// Columns are applied before the enabled state, both in finished.
				columnConfigPanel.setEnabledColumns(get());
				columnConfigPanel.setEnabled(node instanceof ProjectNode);
			}
			
		}.start();
	}

	public void saveSettings(final Node node, ExecutorService dispatcher) {
		if (node == null)
			return;
		// Captured before the worker starts, so the columns saved are those enabled when
		// saveSettings is called.
		final List<String> columns = columnConfigPanel.getEnabledColumns();
		new AvidSwingWorker<Void>(dispatcher)
			{

				@Override
				public Void construct() throws Exception {
					String columnString = StringUtilities.toPipeDelimitedString(columns.toArray(new String[columns.size()]), false);
					// Unlike loading's enable rule, saving does not require a ProjectNode; it
					// always writes to getProjectNode(node) as one string built by
					// toPipeDelimitedString.
					net.lorrerel.JXDK.commands.SettingsUtilities.setSetting(JXDKUtilities.getProjectNode(node), 
							LocatorTableColumnUtilities.LOCATOR_TABLE_COLUMS_SETTINGS_KEY, 
							columnString);
					return null;
				}

				@Override
				public void finished() {}}.start();
	}

}
