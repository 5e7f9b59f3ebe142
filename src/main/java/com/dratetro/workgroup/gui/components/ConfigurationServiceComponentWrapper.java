/*
 * Wraps a configuration panel for the workgroup the user picks at construction, and pushes its
 * edited settings to one or many remote configuration services. init builds the CMUIPanel, wires
 * its Apply, Apply-to-many and Reset buttons, and starts with them disabled until a tab reports a
 * change through dirty. Each apply first runs apply on every tab, then sends each tab's factory,
 * serialized in a MarshalledObject, to the service of the selected tree leaf on a background
 * worker. Apply-to-many repeats this for services chosen in a dialog and reopens the dialog with
 * the failed services until none are left or the user leaves it. Results are shown in the panel's
 * result label and, on failure, in an error dialog.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.configuration.IDirtyListener;
import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.ui.components.configuration.ActionsEnabledListener;
import com.dratetro.workgroup.ui.components.configuration.CMUIPanel;
import com.dratetro.workgroup.ui.components.configuration.ConfigurationServiceSelectionDialog;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.l10n.Localization;

/**
 * This class is a utility that puts the Configuration Service Component UI into a panel and adds a
 * few extra features, such as applying the changes to a indicated set of services. <br>
 * The panel is fully configured on construction and can then be placed where it is needed. <br>
 * The service to configure will be determined by the workgroup currently selected.
 * 
 */
public class ConfigurationServiceComponentWrapper extends JPanel 
implements	ActionsEnabledListener, 
			IDirtyListener
{
	/**
	 * Receives the apply failures from the update overload, warnings from the many-service worker
	 * and the errors raised by init.
	 */
	private static final Logger LOG = Logger.getLogger(ConfigurationServiceComponentWrapper.class.getName());

	/**
	 * Supplies the button text and every result and error message shown by this panel.
	 */
	private final Localization localization;

	/**
	 * Set once by init and used by every button handler, so no handler can run before init has
	 * finished.
	 */
	private CMUIPanel mainPanel;
	
	
	
	/**
	 * Builds the whole panel at once; it throws the same exceptions as init, so a cancelled
	 * workgroup choice aborts the construction.
	 */
	public ConfigurationServiceComponentWrapper(final Localization localization) throws IllegalArgumentException, OperationVetoException 
	{
		super(new BorderLayout());
		this.localization = localization;
		init();
	}

	
	/**
	 * Asks for a workgroup first; an unchecked selection or a null workgroup raises
	 * OperationVetoException, which is passed on unchanged. An IllegalArgumentException is logged
	 * and wrapped in a new one, and any other failure is wrapped in a localized
	 * CommandFailedException, logged as severe and raised as an IllegalArgumentException.
	 */
	public void init() throws IllegalArgumentException, OperationVetoException 
	{
		try 
		{
			final SelectWorkgroupDialog dlg = SelectWorkgroupDialog.showDialog();
			if (!dlg.getWorkgroupSelected() || (dlg.getWorkgroup()==null))
				throw new OperationVetoException("no workgroup selected"); //  TODO needs localization
			
			mainPanel = new CMUIPanel(null, null, null, dlg.getWorkgroup());
			// The configuration tabs are loaded before the dirty listener is added to the tabbed
			// pane.
			mainPanel.reloadConfigurationUI(); 
			add(mainPanel);
			
			mainPanel.getMainTabbedPane().addDirtyListener(this);
			mainPanel.addActionsEnabledListener(this);
			
			mainPanel.getApplyButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent  evt)   {
					applyActionPerformed(evt);
				}
			});
			mainPanel.getApplyToManyButton().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyToManyDialogTitle"));
			mainPanel.getApplyToManyButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)  {
					applyToManyActionPerformed(evt);
				}
			});
			mainPanel.getResetButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)   {
					resetActionPerformed(evt);
				}
			});
			
			// Starts with Apply, Reset and Apply-to-many disabled; dirty enables them again.
			actionsEnabled(false);
		} 
		catch (OperationVetoException ove)
		{
			throw ove;
		}
		catch (IllegalArgumentException e)
		{
			LOG.info(e.getMessage());
			throw new IllegalArgumentException(e);
		}
		catch (Exception e) 
		{
			CommandFailedException cfe = CommandFailedException.format(localization, "com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.errorMessage", new Object[]{e});
			cfe.initCause(e);
			LOG.log(Level.SEVERE, "", cfe);
			throw new IllegalArgumentException(cfe);
		}
	}
	
	
	/**
	 * Switches all three action buttons together; the result label is cleared only when they are
	 * enabled, so a message from the last apply stays visible while they are disabled.
	 */
	public void actionsEnabled(boolean enabled) 
	{
	        mainPanel.getApplyButton().setEnabled(enabled);
	        mainPanel.getResetButton().setEnabled(enabled);
	        mainPanel.getApplyToManyButton().setEnabled(enabled);
	        if (enabled)
	            mainPanel.getResultLabel().setText("");
	}
	
	
	/**
	 * Apply the changes to the service represented by the WgService icon that is 
	 * selected in the tree.
	 * 
	 * Apply all the changes to all the IConfigurationUI's
	 */
	private void applyActionPerformed(ActionEvent  event) 
	{
	    mainPanel.getResultLabel().setText("");
	    // Every tab component is cast to IConfigurationUI here and in the later loops, so each tab
	    // must implement it.
	    final Component[] components = mainPanel.getMainTabbedPane().getComponents();
	    boolean m_bApplySuccess = true;
	    for(final Component component: components) 
	    {
	        final IConfigurationUI CUI = (IConfigurationUI) component;
	        // The first tab whose apply returns false stops the loop, and nothing is sent to the
	        // service.
	        if (!(CUI.apply()))
	        {
	        	m_bApplySuccess = false;
	            break;
	        }
	    }
	    if (!m_bApplySuccess)
	    {
	    	return;
	    }
	    
	    // The selected node and the factories are collected before the worker starts, so construct
	    // uses only these two locals and does not read the tabbed pane.
	    final WorkgroupNode selectedNode = getSelectedWorkgroupNode();
	    // factories[i] holds the factory of components[i], so the updates are sent in tab order.
	    final IConfigurationFactory[] factories = new IConfigurationFactory[components.length];
	    for (int i = 0; i < components.length; i++)
	    {
	        factories[i] = mainPanel.getMainTabbedPane().get(components[i]);
	    }
	    new AvidSwingWorker<Void>() {
	    	@Override
	    	public Void construct() throws Exception 
	    	{
	    		for(final IConfigurationFactory factory: factories) 
	    		{
	    			// A failed remote update is logged inside the three-argument overload and then
	    			// raised as an IOException, so handleException reports the failure.
	    			if (selectedNode != null)
	    			{
	    				updateConfigurationObject(selectedNode, factory);
	    			}
	    		}
	    		return null;
	    	}
	    	@Override
	    	public void finished() {
	    		// The tabs are reloaded after a successful apply so they show the stored
	    		// configuration.
	    		mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplySuccess"));
	    		mainPanel.reloadConfigurationUI();
	    	}
	    	@Override
	    	protected void handleException(final Throwable ex) 
	    	{
	    		mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"));
	    		javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
	    				localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"),
	    				localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"),
	    				javax.swing.JOptionPane.ERROR_MESSAGE);
	    	}
	    }.start();
	    
	}
	
	interface IUpdateResult { boolean success(); }
	
	
	/**
	 * Call only if within IConfigurationUI.apply is true;
	 * @param wnSelected the node selected
	 * @param factory The factory with the config data
	 * @throws ConfigurationServiceException
	 * @throws IOException
	 */
	private void updateConfigurationObject(WorkgroupNode wnSelected, IConfigurationFactory factory) throws ConfigurationServiceException, IOException
	{
		// The node's ServiceItem must hold an IConfigurationService; any other service object
		// fails the cast with a ClassCastException.
		final ServiceItem serviceitem = wnSelected.getServiceItem();
		
	    final IConfigurationService configservice = (IConfigurationService) serviceitem.service;
	    
	    // A false result from the overload below becomes an IOException, so a failure always
	    // reaches the caller as an exception.
	    if (!updateConfigurationObject(factory, configservice))
	    {
	        throw new IOException("Unable to update the configuration object");
	    }
	    
	}

	


	/**
	 * Returns false instead of throwing: any exception, from serializing the factory or from the
	 * remote call, is logged as a warning.
	 */
	private boolean updateConfigurationObject(IConfigurationFactory factory, IConfigurationService configservice)
	{
		try
		{
		    // MarshalledObject serializes the factory as it is built, so a factory that cannot be
		    // serialized fails here with an IOException.
		    final MarshalledObject mo = new MarshalledObject(factory);
		    configservice.updateConfigurationObject(mo);
 			return true;
		} 
		catch (Exception e)
		{
			LOG.log(Level.WARNING, "Unable to update the configuation Object", e);
			return false;
		}
	}
	



	/**
	 * Returns a node only when the selected tree node is a leaf whose user object is a
	 * WorkgroupNode; no selection, an inner node or any other user object gives null.
	 */
	private WorkgroupNode getSelectedWorkgroupNode()
	{
		final DefaultMutableTreeNode tn = mainPanel.getWorkgroupDiscoveryTreePanel().getSelectedNode();
		if ((tn != null) && tn.isLeaf())
		{
			final Object userObject = tn.getUserObject();
			if (userObject instanceof WorkgroupNode)
			{
				return (WorkgroupNode)userObject;
			}
		}
		return null;
	}
	
	
	/**
	 * get the hostname from the service, if unknown, return unknown
	 * @param serviceItem the item with the attributes
	 * @return the host name, or the localized unknown host name
	 */
	private String getServiceHostName(ServiceItem serviceItem)
	{
		String hostName = localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.UnknownHostname");
		// The first HostName entry among the attributes wins; with none, the localized
		// unknown-host text is kept.
		for (Entry attr : serviceItem.attributeSets)
		{
			if (attr instanceof HostName)
			{
				hostName = ((HostName)attr).m_hostName;
				break;
			}
		}
		return hostName;
	}
	
	
	/**
	 * allow the user to select a number of services that will get this modifications 
	 * @param evt The event that triggered this
	 */
	private void applyToManyActionPerformed(ActionEvent evt)  
	{
		// Does nothing unless a leaf WorkgroupNode is selected and its service is not null.
		final WorkgroupNode node = getSelectedWorkgroupNode();
		if (node != null)
		{
			final IConfigurationService configurationService = (IConfigurationService)node.getServiceItem().service;
			if (configurationService != null)
			{
				// Create a dialog and select the services
				final ServiceItem serviceItem = node.getServiceItem();
				String serviceName = null;
                // The display name of the first SimpleProductType attribute names the service type
                // for the dialog; it stays null if there is none.
                for (Entry attr : serviceItem.attributeSets)
                {
                    if (attr instanceof SimpleProductType)
                    {
                        serviceName = ((SimpleProductType)attr).m_displayName;
                        break;
                    }
                }
                // The first round of the dialog starts with only the selected service chosen.
                ServiceItem[] selectedSvcs = new ServiceItem[]{serviceItem};
                
                do {
                    final ConfigurationServiceSelectionDialog dlg = new ConfigurationServiceSelectionDialog(serviceName);
                    dlg.setSelectedConfigurationServices(selectedSvcs);

                    // A result of 1 applies to the chosen services; any other result sets
                    // selectedSvcs to null, which ends the loop.
                    if (dlg.doDialog(DialogUtilities.getFrame(this)) == 1)
                    {
                        selectedSvcs = dlg.getSelectedConfigurationServices();
                        // For example, with three services chosen and one failing, applyToMany
                        // returns that one, and the dialog reopens with it preselected; an empty
                        // result or null ends the loop.
                        selectedSvcs = applyToMany(selectedSvcs);
                    }
                    else
                        selectedSvcs = null;

                    
                } while (selectedSvcs != null && selectedSvcs.length > 0); // allow the user to enter a corrected host name
			}
		}
	}
	
	/**
	 * Applies the current configuration to each of the given services.
	 * @param services the services to update
	 * @return the services that failed, or null if applying to the UI failed
	 */
	private ServiceItem[] applyToMany(final ServiceItem[] services)
	{
		// The same apply step as the single-service case runs first; a tab that fails makes this
		// method return null, which also ends the dialog loop.
		mainPanel.getResultLabel().setText("");
		Component[] components = mainPanel.getMainTabbedPane().getComponents();
		boolean success = true;
		for(int i = 0; i < components.length; i++) 
		{
			final IConfigurationUI CUI = (IConfigurationUI) components[i];
			if (!CUI.apply())
			{
				LOG.log(Level.WARNING, "Apply failed on the IConfigurationUI"); //$NON-NLS-1$
				success = false;
				break;
			}
		}
		if (!success)
		{
			return null;
		}
		else
		{
			// Filled in by the worker thread and read by the return statement below once the worker
			// has ended.
			final ArrayList<ServiceItem> failedServices = new ArrayList<ServiceItem>();
			/////////////  This is the workhorse /////////////////

			AvidSwingWorker<Object> worker = new AvidSwingWorker<Object>() 
			{
				public Object construct()  throws Exception
				{
			    	// For each service, every tab's factory is sent in tab order through the
			    	// boolean overload of updateConfigurationObject.
			    	for(ServiceItem serviceItem:services) 
			    	{
			    		// m_bSuccess starts false, so with no tabs at all every service is counted
			    		// as failed.
			    		boolean m_bSuccess = false;
						try 
						{
							for(final Component component: components) {
								// The first tab that fails stops the updates for this service and
								// leaves it marked as failed.
								m_bSuccess = updateConfigurationObject(mainPanel.getMainTabbedPane().get(component),  (IConfigurationService)serviceItem.service);
								if (!m_bSuccess)
								{
									break;
								}
							}
						}
						catch(Exception th)
						{
							// An exception, such as a service that is not an
							// IConfigurationService, is logged and the service then counts as
							// failed unless m_bSuccess was already true.
							LOG.log(Level.WARNING, " ", th);
						}

						if (m_bSuccess == false)
						{
							LOG.warning("Could not update configuration for [" + getServiceHostName(serviceItem) + "]");
							failedServices.add(serviceItem);
						}
					}
					return null;
				}

				// Chooses the message by the failure count: none, fewer than services.length, or
				// all of them; with three services and one failed it shows the partly failed text.
				protected void handleException(Throwable ex) 
				{
					if (failedServices.size() ==0)
					{
                    	mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"));
						javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"), 
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"), //$NON-NLS-1$
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					else if (failedServices.size() < services.length)
					{ 
						mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed"));
						javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed.Text"), 
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"), //$NON-NLS-1$
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"));
						javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed.Text"), 
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"), //$NON-NLS-1$
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
				}

				public void finished()
				{
					// The tabs are reloaded only when every service was updated; with three
					// services and three failures, the label shows ApplyFailed but the dialog text
					// is the partly failed one.
					if (failedServices.size() ==0)
					{
						mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplySuccess"));
						mainPanel.reloadConfigurationUI();
					}
					else if (failedServices.size() < services.length)
					{ 
						mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed"));
						javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed.Text"), 
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"), //$NON-NLS-1$
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						mainPanel.getResultLabel().setText(localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyFailed"));
						javax.swing.JOptionPane.showMessageDialog(ConfigurationServiceComponentWrapper.this,
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyPartiallyFailed.Text"), 
								localization.getString("com.dratetro.workgroup.gui.admin.wgservices.ConfigurationUtilityScreen.ApplyDialogTitle"), //$NON-NLS-1$
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
				}
			};
			worker.start();
			worker.get();
			// An empty array, not null, means every service was updated and ends the dialog loop
			// in applyToManyActionPerformed.
			return (failedServices.size() > 0) ? failedServices.toArray(new ServiceItem[0]) : new ServiceItem[0]; // returns the failed services
		}
	}
	
	
	/**
	 * Each tab discards its edits before the tabs are reloaded, and the result label is cleared
	 * first.
	 */
	private void resetActionPerformed(ActionEvent  evt)  
	{
	    mainPanel.getResultLabel().setText("");
	    final Component[] components = mainPanel.getMainTabbedPane().getComponents();
	    
	    for(final Component component: components) 
	    {
	        final IConfigurationUI cui = (IConfigurationUI) component;
	        cui.reset();
	    }
	    mainPanel.reloadConfigurationUI();
	}
	
	/**
	 * Any change reported by a tab enables the action buttons and clears the result label.
	 */
	public void dirty(Object source) 
	{
	    actionsEnabled(true);
    
	}
}
