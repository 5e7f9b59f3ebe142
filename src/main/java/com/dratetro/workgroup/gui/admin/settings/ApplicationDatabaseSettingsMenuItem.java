/*
 * Adds an admin menu entry, unavailable on archive servers, whose screen puts the inherited
 * project settings editor in a first tab and each ApplicationDatabaseSettingsPanel in its own
 * scrolling tab. When the inherited screen updates for a node, each tab loads from that node on a
 * fresh queue, followed on that queue by a worker that re-seats and repaints the tab's scroll
 * pane. Saving runs the inherited save first, then each tab's save. The tab list is built in
 * createMainPanel, which must run before updateComponents or saveChanges.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen;
import net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;

/**
 * Menu item for viewing and editing of application database settings.
 */
public final class ApplicationDatabaseSettingsMenuItem extends AbstractAdminMenuItem implements VetoableAdminTask{
//	CHECKSTYLE LINE OFF: PublicMethodCheck
	public final static String CONTEXT_KEY_SETTINGS_TABS = "net.lorrerel.GUI.admin.groups.application_settings.tasks.application_database_settings.tabs";
//	CHECKSTYLE LINE ON: PublicMethodCheck
	static final String SCREEN_PANEL_NAME = "application.database.settings.main.panel";

	/**
	 * Resolved once, when the class is initialised.
	 */
	static final String TITLE = AdminLocalization.getInstance().getString(
			"net.lorrerel.GUI.admin.settings.ApplicationDatabaseSettingsMenuItem.MenuString");
	
	public ApplicationDatabaseSettingsMenuItem() {
		super("    " + TITLE);
	}

	/**
	 * @see net.lorrerel.GUI.admin.AbstractAdminMenuItem#getLargeIcon()
	 */
	public Icon getLargeIcon() {
		return AdminResources.getIcon("admin.ICON_PROJECT");
	}

	/**
	 * This menu item is only valid on non-archive systems.
	 */
	public boolean isValid() {
		// A failed archive check is logged and shown, and the item then counts as invalid.
		try {
			return !AvAdminUtil.isArchiveServer();
		} catch (CommandFailedException e) {
			Log.write(e);
			ShowMessageDialogInvoker.handleException(e);
			return false;
		}
	}

	/**
	 * Create the UI.
	 */
	public Component createScreen() {
		return new ApplicationDatabaseSettingsScreen();
	}
	
	/**
	 * Screen for viewing and editing of application database settings.
	 */
	private class ApplicationDatabaseSettingsScreen extends AbstractProjectSettingsScreen {

		private List<ApplicationDatabaseSettingsPanel> settingsTabs;
		
		ApplicationDatabaseSettingsScreen()
		{
			setName(SCREEN_PANEL_NAME);
		}
		
		/**
		 * Create the model.
		 */
		@SuppressWarnings("unchecked")
		public AbstractSettingsPropertyModel createModel() {
			return new SettingsPropertyModel();
		}

		@Override
		public boolean showNotSetEntries()
		{
			return true;
		}
		
		@Override
		protected Component createMainPanel() {
			// Add the basic settings editing UI in a tab of its own 
			JTabbedPane tabbedPane = new JTabbedPane();
			Component editingSettingsPanel = super.createMainPanel();
			editingSettingsPanel.setName(AdminLocalization.getInstance().getString(
					"com.dratetro.workgroup.gui.admin.settings.ApplicationDatabaseSettingsScreen.EditingSettingsTab"));
			tabbedPane.add(editingSettingsPanel);

			// Create the specialized tabs on first use
			if (settingsTabs == null)
			{
				// Created once, so rebuilding the main panel wraps the same tab objects in new
				// scroll panes; the list holds only an ApplicationDefaultsPanel.
				settingsTabs = new ArrayList<ApplicationDatabaseSettingsPanel>();
				settingsTabs.add(new ApplicationDefaultsPanel());
			}
			for(ApplicationDatabaseSettingsPanel settingsTab: settingsTabs)
			{
				JScrollPane containerScrollpane = new JScrollPane(settingsTab.getComponent());
				// JTabbedPane.add(Component) titles a tab with the component's name, as done for
				// the first tab above.
				containerScrollpane.setName(settingsTab.getDisplayName());
				tabbedPane.add(containerScrollpane);
				// new JScrollPane(view) puts the view in a viewport whose parent is the scroll
				// pane, the two-step parent walk getContainerScrollPane relies on.
				assert containerScrollpane == getContainerScrollPane(settingsTab);
			}
			return tabbedPane;
		}

		@Override
		protected void updateComponents(Node node, Object state)
		{
			super.updateComponents(node, state);
			updateSettingsTabs(node);
		}

		private void updateSettingsTabs(Node node)
		{
			for(ApplicationDatabaseSettingsPanel settingsTab: settingsTabs)
			{
				// A new queue per tab keeps one tab's load from waiting behind another's; the
				// refresh below goes on the same queue after the load.
				ExecutorService dispatcher = Dispatchers.createQueue(); 
				settingsTab.loadSettings(node, dispatcher);
				updateContainerScrollPane(settingsTab, dispatcher);
			}
		}

		private void updateContainerScrollPane(
				final ApplicationDatabaseSettingsPanel settingsTab,
				ExecutorService dispatcher) {
			// construct does nothing; the worker only exists so that finished comes after the work
			// already started on this dispatcher.
			new AvidSwingWorker<Void>(dispatcher)
			{
				@Override
				public Void construct() throws Exception {
					return null;
				}

				@Override
				public void finished() {
					JScrollPane scrollpane = getContainerScrollPane(settingsTab);
					// Re-setting the view and revalidating lets the scroll pane take up the loaded
					// content's size.
					scrollpane.setViewportView(settingsTab.getComponent());
					scrollpane.revalidate();
					scrollpane.repaint();
				}

			}.start();
		}

		private JScrollPane getContainerScrollPane(
				ApplicationDatabaseSettingsPanel settingsTab) {
			// Requires the component to still sit in the viewport made in createMainPanel;
			// otherwise the cast or a null parent fails.
			return (JScrollPane)settingsTab.getComponent().getParent().getParent();
		}
		
		protected void saveChanges(Node currentNode) throws Exception{
			super.saveChanges(currentNode);
			for(ApplicationDatabaseSettingsPanel settingsTab: settingsTabs)
			{
				// Each tab saves on its own new queue, after the inherited save has returned.
				ExecutorService dispatcher = Dispatchers.createQueue(); 
					settingsTab.saveSettings(currentNode, dispatcher);
			}
		}

		protected String getSuccessMessage() {
			return AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.settings.ApplicationDatabaseSettingsScreen.applied.message");
		}
	}
}
