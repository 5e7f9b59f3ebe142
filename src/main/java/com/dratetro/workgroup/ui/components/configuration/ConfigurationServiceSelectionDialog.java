/*
 * Lets the user choose the services a configuration is applied to. doDialog lists the services of
 * the last discovery (CMUIPanel.getDiscoveredServices) and adds any preselected services that are
 * not among them. It checks the preselected ones and, on OK, replaces the selection with the
 * checked items.
 */
package com.dratetro.workgroup.ui.components.configuration;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import net.jini.core.lookup.ServiceItem;

/**
 * Lets the user pick the services of the workgroup to which a configuration is applied; the
 * services given at first are checked.
 */
public class ConfigurationServiceSelectionDialog
{
	private final String serviceName;
	private ServiceItem[] selected = new ServiceItem[0];

	public ConfigurationServiceSelectionDialog(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void setSelectedConfigurationServices(ServiceItem[] services)
	{
		// Cloned, so later changes to the caller's array do not change the selection.
		selected = services.clone();
	}

	public ServiceItem[] getSelectedConfigurationServices()
	{
		return selected.clone();
	}

	/** Shows the dialog; 1 when the user confirmed the selection. */
	public int doDialog(Frame owner)
	{
		List<ServiceItem> services = CMUIPanel.getDiscoveredServices();
		// Preselected services missing from the last discovery are still listed, so they can be
		// kept or unchecked.
		for (ServiceItem item : selected)
			if (!services.contains(item))
				services.add(item);
		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		for (ServiceItem item : services)
		{
			JCheckBox box = new JCheckBox(new WorkgroupNode(item).toString(), Arrays.asList(selected).contains(item));
			boxes.add(box);
			list.add(box);
		}
		// Cancel or closing the dialog returns 0 and leaves the previous selection unchanged.
		if (JOptionPane.showConfirmDialog(owner, new JScrollPane(list), serviceName, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return 0;
		List<ServiceItem> chosen = new ArrayList<ServiceItem>();
		// boxes and services share one index order, so box i stands for service i.
		for (int i = 0; i < boxes.size(); i++)
			if (boxes.get(i).isSelected())
				chosen.add(services.get(i));
		selected = chosen.toArray(new ServiceItem[0]);
		return 1;
	}
}
