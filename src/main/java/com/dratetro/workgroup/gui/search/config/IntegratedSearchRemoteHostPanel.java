/*
 * Lets the user pick one of the application's integrated search plug-ins from a combo box and
 * shows that plug-in's configuration view in a card container below it. Picking a plug-in builds a
 * fresh ConfigurationContext and view, and edits in that view come back through stateChanged so
 * the owning CreateHostParam can refresh its buttons. checkInputFields needs a selected view, a
 * non-empty host name and nick name in the context, and the view's own check to pass.
 * createHostItem hands a copy of the context's configuration and the plug-in class to a worker
 * that adds and saves a RemoteHost; when the worker finishes, resetInputFields reloads the owner's
 * model and clears the view. selectedContext is replaced on each selection and read by the check,
 * create and reset paths.
 */
package com.dratetro.workgroup.gui.search.config;

import com.dratetro.extensions.PluginViewManager;
import com.dratetro.extensions.search.ConfigurationContext;
import com.dratetro.extensions.search.ConfigurationView;
import com.dratetro.extensions.search.ConfigurationViewFactory;
import com.dratetro.extensions.search.HostConfiguration;
import com.dratetro.extensions.search.IntegratedSearchPlugin;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.GUI.vcf.util.JBorderLayoutPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;

public final class IntegratedSearchRemoteHostPanel extends JBorderLayoutPanel implements CreateHostItemSupport, ItemListener, ChangeListener
{
	/**
	 * Holds Element entries, or only the NO_PLUGINS placeholder string when no plug-in exists;
	 * itemStateChanged ignores anything that is not an Element.
	 */
	private final JComboBox pluginBox = new JComboBox();
	private final DefaultViewContainer container;
	private CreateHostParam createHostParam;
	/**
	 * Passed to the current view's factory, so the view fills its configuration, which
	 * checkInputFields reads and createHostItem copies; it stays null until the first plug-in is
	 * selected.
	 */
	private ConfigurationContext selectedContext;
	
	private static String NO_PLUGINS = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.RemoteHostListPanel.NO_PLUGINS");



	public IntegratedSearchRemoteHostPanel(CreateHostParam createHostParam)
	{
		// Every event handler and the worker call back into createHostParam, so a null one is
		// refused before any component is built.
		if(createHostParam == null)
			throw new NullPointerException("");

		this.createHostParam = createHostParam;
		container = new DefaultViewContainer();
		container.setMinimumSize(new Dimension(300,300));
		container.setContainerStrategy(DefaultViewContainer.Strategy.Card);
		container.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		
		DefaultComboBoxModel comboModel = initModel();
		
		// With no plug-ins the box shows only the placeholder text and is disabled, so the user
		// cannot pick it.
		if ( comboModel.getSize() == 0)
		{
			comboModel.addElement(NO_PLUGINS);
			pluginBox.setEnabled(false);
		}
		
		pluginBox.setModel(comboModel);
		
		// Adding to an empty DefaultComboBoxModel selects the first entry, so the selection is
		// cleared before the listener is attached; no view is shown until notifySelection picks an
		// entry.
		pluginBox.setSelectedItem(null);
		pluginBox.addItemListener(this);
		
		JLabel pluginLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.RemoteHostListPanel.pluginLabel"));
		AbstractAdminScreen.setFixedPreferredWidth(pluginLabel);
		pluginLabel.setLabelFor(pluginBox);
		JPanel topPanel = new JPanel(new SpringLayout());
		topPanel.add(pluginLabel);
		topPanel.add(pluginBox);
		// Lays out one row of two cells: the label, then the combo box.
		SpringUtilities.makeCompactGrid(topPanel, 1, 2, 0, 0, AbstractAdminScreen.STANDARD_COMPONENT_INSET.left, AbstractAdminScreen.STANDARD_COMPONENT_INSET.top);
		setNorth(topPanel);
		setCenter(container);
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	/**
	 * Builds one Element per plug-in the view manager returns, each shown under its configuration
	 * factory's view name; an empty plug-in list gives an empty model.
	 */
	private DefaultComboBoxModel initModel()
	{
		Application application = Application.getInstance();
		PluginViewManager viewManager = application.getPluginViewManager();
		List<IntegratedSearchPlugin> list = viewManager.getIntegratedSearchPlugins();
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        for (IntegratedSearchPlugin plugin : list) {
            ConfigurationViewFactory factory = plugin.getConfigurationFactory();
            String name = factory.getViewInfo().getName();
            comboModel.addElement(new Element(plugin, factory, name));
        }
		return comboModel;
	}
	
	/**
	 * Handle events from the views.
	 * 
	 * @param e the event
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Registered on each configuration view as it is created, so edits in the view make the
		// owner refresh its buttons.
		createHostParam.updateButtons();
	}
	
	/**
	 * Replaces the shown configuration view with one for the newly selected plug-in.
	 * @param e the item event; only selection events are handled.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// The instanceof test skips the placeholder string, and the SELECTED test ignores the
		// DESELECTED event fired for the previous item.
		if(pluginBox.getSelectedItem() instanceof Element && e.getStateChange() == ItemEvent.SELECTED)
		{
			// At most one view is kept; the old one is detached from this listener before removal
			// so it no longer triggers button updates.
			if(container.getModel().getViewCount() != 0)
			{
				ConfigurationView old = (ConfigurationView)container.getModel().getView(0);
				old.removeChangeListener(this);
				container.getModel().removeViewAt(0);
			}
			// A new context per selection keeps values entered for the previous plug-in out of the
			// new view.
			selectedContext = new ConfigurationContext();
			Element element = (Element)pluginBox.getSelectedItem();
			ConfigurationView view = element.factory.createView(selectedContext);
			view.addChangeListener(this);
			container.getModel().addView(view);
			view.selectView();
		}
	}

	@Override
	public void notifySelection()
	{
		// Selects the first entry only while nothing is selected; this fires itemStateChanged and
		// builds that plug-in's view, while with the placeholder model the chosen string is
		// ignored there.
		if(pluginBox.getSelectedItem() == null && pluginBox.getModel().getSize() > 0)
			pluginBox.setSelectedIndex(0);
	}

	@Override
	public void createHostItem()
	{
		ConfigurationView view = getSelectedView();
		assert view != null;
		
		// If prepareData returns false, no worker is started and nothing is created.
		if(view.prepareData())
		{
			// The worker receives the result of copy() instead of the live configuration, which
			// resetInputFields clears once the worker finishes.
			HostConfiguration config = selectedContext.getConfiguration().copy();
			// Only the plug-in's runtime class is passed; the worker stores its name in the new
			// host entry.
			Class pluginClass = ((Element)pluginBox.getSelectedItem()).plugin.getClass();
			
			AdminSwingWorker createHostJob = new CreateRemoteHostWorker(config, pluginClass);
			createHostJob.start();
		}
	}

	@Override
	public boolean checkInputFields()
	{
		if(getSelectedView() != null)
		{
			ConfigurationView view = getSelectedView();
			HostConfiguration configuration = selectedContext.getConfiguration();
	
			// Both names must be non-empty before the view's own check counts; for example, host
			// name "srv1" with an empty nick name fails whatever the view reports.
			return configuration.getHostName() != null && 
			configuration.getHostName().length() > 0 &&
			configuration.getNickName() != null && 
			configuration.getNickName().length() > 0 &&
			view.checkInputFields();
		}
		else
		{
			return false;
		}
	}

	@Override	
	public void resetInputFields()
	{
		// The model is reloaded even when no view has been selected yet.
		createHostParam.reloadModel();
		if(getSelectedView() != null)
		{
			if(selectedContext != null)
				selectedContext.getConfiguration().clear();
			getSelectedView().resetInputFields();
		}
	}
	
	/**
	 * 
	 * @return
	 * 	the selected view or null.
	 */
	public ConfigurationView getSelectedView()
	{
		// Returns null until a plug-in has been selected and its view added.
		return (ConfigurationView)container.getSelectedView();
	}

	public java.util.List<String> getLabels()
	{
		// A single fixed label, the same text toString returns.
		return Arrays.asList("Integrated Search Plugin");
	}
	
	@Override
	public String toString()
	{
		return "Integrated Search Plugin";
	}

	// -----------------------------------------------------------------------------------------
	// inner classes
	// -----------------------------------------------------------------------------------------
	
	static class Element
	{
		private final IntegratedSearchPlugin plugin;
		private final ConfigurationViewFactory factory;
		private final String name;
	
		/**
		 * Rejects nulls so that every combo entry has a plug-in, a factory to build views and a
		 * display name for toString.
		 */
		Element(IntegratedSearchPlugin plugin, ConfigurationViewFactory factory, String name)
		{
			if(plugin == null) throw new NullPointerException("plugin");
			if(factory == null) throw new NullPointerException("factory");
			if(name == null) throw new NullPointerException("name");
			this.plugin = plugin;
			this.factory = factory;
			this.name = name;
		}
	
		public String toString()
		{
			return name;
		}
	}
	
	/**
	 * Creates a new remote host entry for the integrated plug-in search.
	 */
	private class CreateRemoteHostWorker extends AdminSwingWorker
	{
		private final HostConfiguration config;
		private final Class pluginClass;
		
		public CreateRemoteHostWorker(HostConfiguration config, Class pluginClass)
        {
	        super("CreateRemoteHostItem", IntegratedSearchRemoteHostPanel.this, null);
	        this.config = config;
	        this.pluginClass = pluginClass;
        }

		/**
		 * Builds the host entry from the configuration copy and the plug-in class name; the model
		 * is saved only when addHost accepts the entry, otherwise an entry-already-exists message
		 * is shown and nothing is saved. The Boolean result reports which happened.
		 */
		@Override
		protected Object construct(ResponseHandler responseHandler) throws Exception
		{
			RemoteHostModel model = createHostParam.getHostModel();
			RemoteHost item = RemoteHostUtil.createIntegratedPluginSearchHost(config, pluginClass.getName());
			boolean added = model.addHost(item);
			
			if (added)
			{
				model.saveModel();
			}
			else
			{
				Object[] objects = {};
				ShowMessageDialogInvoker.handleException(IntegratedSearchRemoteHostPanel.this, 
					CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.gui.search.RemoteHostListPanel.entryAlreadyExists", objects));
			}
			
			return added;
		}
		
		@Override
		public void finished()
		{
			// Runs after success and after a rejected entry alike, so the form is always reset.
			resetInputFields();
		}
	}
}
