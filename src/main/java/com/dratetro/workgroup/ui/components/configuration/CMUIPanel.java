/*
 * Shows the configurable services of one workgroup and their configuration pages.
 * reloadConfigurationUI asks the lookup service on the workgroup's host for every service
 * implementing IConfigurationService. It stores the result in a static list that
 * ConfigurationServiceSelectionDialog reads, fills the tree, and loads the pages of the current
 * selection. Each later tree selection change calls loadConfigurations, which unmarshals the
 * selected service's configuration factories, rebuilds the tabs and tells the
 * ActionsEnabledListeners that the actions are off. The tree stays empty until
 * reloadConfigurationUI is called. The buttons and result label are handed out through getters,
 * and no listeners are attached to the buttons here.
 */
package com.dratetro.workgroup.ui.components.configuration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.configuration.IDirtyListener;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.lorrerel.GUI.GuiLocalization;

/**
 * The configuration utility of a workgroup: the configurable services found in its lookup service
 * (a tree), a tab per configuration of the selected service, and the apply, apply to many and
 * reset buttons with a result line.
 */
public class CMUIPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(CMUIPanel.class.getName());
	/**
	 * Most matches the registrar is asked to return in one lookup.
	 */
	private static final int MAX_SERVICES = 1000;

	/** The services found by the last discovery, offered when applying to many. */
	private static final List<ServiceItem> DISCOVERED = new ArrayList<ServiceItem>();

	private final String workgroup;
	private final DiscoveryTreePanel treePanel = new DiscoveryTreePanel();
	private final ConfigurationTabbedPane tabbedPane = new ConfigurationTabbedPane();
	private final JButton applyButton = new JButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.ui.components.configuration.CMUIPanel.Apply"));
	private final JButton applyToManyButton = new JButton();
	private final JButton resetButton = new JButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.ui.components.configuration.CMUIPanel.Reset"));
	private final JLabel resultLabel = new JLabel("");
	private final List<ActionsEnabledListener> actionsEnabledListeners = new ArrayList<ActionsEnabledListener>();

	/** The tree of the services found in the workgroup's lookup service. */
	public static class DiscoveryTreePanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Hidden root; each discovered service becomes one child directly below it.
		 */
		private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		private final JTree tree = new JTree(new DefaultTreeModel(root));

		DiscoveryTreePanel()
		{
			super(new BorderLayout());
			tree.setRootVisible(false);
			add(new JScrollPane(tree));
		}

		void setServices(List<ServiceItem> services)
		{
			root.removeAllChildren();
			// allowsChildren false makes each service node a leaf. reload() is needed for the
			// JTree to see that the children were replaced.
			for (ServiceItem service : services)
				root.add(new DefaultMutableTreeNode(new WorkgroupNode(service), false));
			((DefaultTreeModel) tree.getModel()).reload();
		}

		public DefaultMutableTreeNode getSelectedNode()
		{
			// Null when nothing is selected.
			return tree.getSelectionPath() == null ? null : (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		}
	}

	/** The configuration pages of the selected service, each with the configuration it edits. */
	public static class ConfigurationTabbedPane extends JTabbedPane
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by page component, so the factory behind the selected tab can be found through
		 * get.
		 */
		private final Map<Component, IConfigurationFactory> configurations = new HashMap<Component, IConfigurationFactory>();
		private final List<IDirtyListener> dirtyListeners = new ArrayList<IDirtyListener>();

		/**
		 * Listeners added earlier through addDirtyListener are attached to every new page, so they
		 * keep working after each reload.
		 */
		void setConfigurations(List<IConfigurationFactory> factories)
		{
			removeAll();
			configurations.clear();
			for (IConfigurationFactory factory : factories)
			{
				Component page = factory.createConfigurationUI();
				configurations.put(page, factory);
				for (IDirtyListener listener : dirtyListeners)
					((IConfigurationUI) page).addDirtyListener(listener);
				addTab(factory.getName(), page);
			}
		}

		/**
		 * Attached to the current pages and remembered for the pages of later selections.
		 */
		public void addDirtyListener(IDirtyListener listener)
		{
			dirtyListeners.add(listener);
			for (Component page : configurations.keySet())
				((IConfigurationUI) page).addDirtyListener(listener);
		}

		/** The configuration the page edits. */
		public IConfigurationFactory get(Component page)
		{
			return configurations.get(page);
		}
	}

	public CMUIPanel(Component owner, String title, Object preselected, String workgroup)
	{
		super(new BorderLayout());
		this.workgroup = workgroup;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(resultLabel);
		buttons.add(applyButton);
		buttons.add(applyToManyButton);
		buttons.add(resetButton);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, tabbedPane));
		add(buttons, BorderLayout.SOUTH);
		// Every selection change, including one to no selection, rebuilds the tabs.
		treePanel.tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				loadConfigurations();
			}
		});
	}

	/** Finds the configurable services of the workgroup again and shows those of the selected one. */
	public void reloadConfigurationUI()
	{
		List<ServiceItem> services = new ArrayList<ServiceItem>();
		try
		{
			// No service ID and no attributes are given, so any service implementing
			// IConfigurationService matches.
			ServiceTemplate template = new ServiceTemplate(null, new Class<?>[] {IConfigurationService.class}, null);
			// Unicast discovery of the lookup service on the workgroup's host. A malformed host
			// name or an unreachable registrar throws, and the catch below handles it.
			for (ServiceItem item : new LookupLocator("jini://" + workgroup).getRegistrar().lookup(template, MAX_SERVICES).items)
				services.add(item);
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, "Cannot discover the services of workgroup " + workgroup, e);
			// The list stays empty here, so the tree and the shared list are cleared rather than
			// kept.
			resultLabel.setText(e.getLocalizedMessage());
		}
		// Static and shared by all panels, so the last reload of any panel decides what the
		// selection dialog offers. Locked because dialogs read it through getDiscoveredServices.
		synchronized (DISCOVERED)
		{
			DISCOVERED.clear();
			DISCOVERED.addAll(services);
		}
		treePanel.setServices(services);
		// The tree was just replaced, so this rebuilds the tabs for whatever selection remains.
		loadConfigurations();
	}

	static List<ServiceItem> getDiscoveredServices()
	{
		synchronized (DISCOVERED)
		{
			// A copy, so callers such as ConfigurationServiceSelectionDialog can add to it without
			// changing the shared list.
			return new ArrayList<ServiceItem>(DISCOVERED);
		}
	}

	private void loadConfigurations()
	{
		List<IConfigurationFactory> factories = new ArrayList<IConfigurationFactory>();
		DefaultMutableTreeNode node = treePanel.getSelectedNode();
		// The hidden root has no WorkgroupNode, so no selection loads no factories and the tabs
		// are cleared.
		if (node != null && node.getUserObject() instanceof WorkgroupNode)
		{
			try
			{
				IConfigurationService service = (IConfigurationService) ((WorkgroupNode) node.getUserObject()).getServiceItem().service;
				// Each get() unmarshals a factory. If one fails, the factories already read are
				// still shown and the error goes to the result label.
				for (java.rmi.MarshalledObject<IConfigurationFactory> configuration : service.getConfigurationObjects())
					factories.add(configuration.get());
			}
			catch (Exception e)
			{
				LOG.log(Level.WARNING, "Cannot read the configuration", e);
				resultLabel.setText(e.getLocalizedMessage());
			}
		}
		tabbedPane.setConfigurations(factories);
		// Fresh pages hold no edits yet, so apply and reset are switched off after every load.
		for (ActionsEnabledListener listener : actionsEnabledListeners)
			listener.actionsEnabled(false);
	}

	public void addActionsEnabledListener(ActionsEnabledListener listener)
	{
		actionsEnabledListeners.add(listener);
	}

	public DiscoveryTreePanel getWorkgroupDiscoveryTreePanel()
	{
		return treePanel;
	}

	public ConfigurationTabbedPane getMainTabbedPane()
	{
		return tabbedPane;
	}

	public JButton getApplyButton()
	{
		return applyButton;
	}

	public JButton getApplyToManyButton()
	{
		return applyToManyButton;
	}

	public JButton getResetButton()
	{
		return resetButton;
	}

	public JLabel getResultLabel()
	{
		return resultLabel;
	}
}
