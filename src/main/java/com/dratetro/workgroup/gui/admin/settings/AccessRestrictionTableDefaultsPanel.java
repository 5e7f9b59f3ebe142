/*
 * Shows a column configuration panel for the DRM table and stores its enabled columns under
 * DRM_TABLE_COLUMNS_SETTINGS_KEY on the node's project, reading and writing through workers on the
 * caller's dispatcher. A null node makes load and save return without doing anything.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.application.view.DRMTableColumnUtilities;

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

public class AccessRestrictionTableDefaultsPanel extends AbstractEnablablePanel implements
		ApplicationDatabaseSettingsPanel {

	private DRMTableColumnUtilities.DRMColumnConfigPanel columnConfigPanel;
	
	public AccessRestrictionTableDefaultsPanel() {
		super(new BorderLayout());
		JPanel contentPanel = createContentPanel();
		add(contentPanel, BorderLayout.CENTER);
		columnConfigPanel = DRMTableColumnUtilities.createColumnConfigPanel();
		contentPanel.add(columnConfigPanel);
	}
	
	public Component getComponent() {
		return this;
	}

	public String getDisplayName() {
		return AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.AccessRestrictionTableDefaultsPanel.displayName");
	}

	public void loadSettings(final Node node, ExecutorService dispatcher) {
		if (node == null)
			return;
		new AvidSwingWorker<List<String>>(dispatcher)
		{

			@Override
			public List<String> construct() throws Exception {
				// Read with the same false flag used by the locator table panel.
				return DRMTableColumnUtilities.getColumnsFromSetting(node, false);
			}

			@Override
			public void finished() {
				columnConfigPanel.setEnabledColumns(get());
				// After loading, editing is allowed only when the node is a ProjectNode.
				columnConfigPanel.setEnabled(node instanceof ProjectNode);
			}
			
		}.start();
	}

	public void saveSettings(final Node node, ExecutorService dispatcher) {
		if (node == null)
			return;
		// The list is read on the calling side before the worker is created, fixing which columns
		// get saved.
		final List<String> columns = columnConfigPanel.getEnabledColumns();
		new AvidSwingWorker<Void>(dispatcher)
			{

				@Override
				public Void construct() throws Exception {
					String columnString = StringUtilities.toPipeDelimitedString(columns.toArray(new String[columns.size()]), false);
					// Any non-null node is saved to its project node; no ProjectNode check is made
					// here.
					net.lorrerel.JXDK.commands.SettingsUtilities.setSetting(JXDKUtilities.getProjectNode(node), 
							DRMTableColumnUtilities.DRM_TABLE_COLUMNS_SETTINGS_KEY, 
							columnString);
					return null;
				}

				@Override
				public void finished() {}}.start();
	}

}
