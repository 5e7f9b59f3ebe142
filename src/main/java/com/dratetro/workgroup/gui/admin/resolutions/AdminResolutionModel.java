/*
 * Builds the resolution items for a project from two server queries: each resolution returned by
 * Resolutions.all becomes an item, enabled if its display name is in the project's enabled set,
 * and marked in use if a resolution property node carries the item's property name. Items are
 * assembled in a local list and assigned only at the end, so a command that throws leaves the
 * previous items in place.
 */
package com.dratetro.workgroup.gui.admin.resolutions;

import com.dratetro.workgroup.abplugins.interfaces.AvGetEnabledResolutionsCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvGetResolutionPropertiesCommand;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.DebugUtilities;

public class AdminResolutionModel {
	
	private List<ResolutionModelItem> items = new ArrayList<ResolutionModelItem>();
	
	/**
	 * Loads the model
	 * @param project the project
	 * @throws CommandFailedException
	 * @throws OperationVetoException
	 */
	public void load( final ProjectNode project )
	throws CommandFailedException, OperationVetoException
	{
		// load runs blocking server commands and must be called off the GUI thread.
		DebugUtilities.assertIsNotGuiThread();

		final List<ResolutionModelItem> workingItems = new ArrayList<ResolutionModelItem>();
		
		// add all items
		final Set<String> enabledResolutions = AvGetEnabledResolutionsCommand.create().execute(new ResponseHandler(), project);
		final List<Resolution> allResolutions = Resolutions.all();
		for( final Resolution resolution : allResolutions )
		{
			workingItems.add( 
					new ResolutionModelItem( resolution, enabledResolutions.contains(resolution.getDisplayName()) ));
		}
		
		// check which items are in use
		final Set<String> propertyNames = new HashSet<String>();
		// Collects the names of every resolution property node the project returns, using the NULL
		// response handler for both the query and the iteration.
		AvGetResolutionPropertiesCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, project).foreach(
				ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
			@Override
			public Void execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
					OperationVetoException {
				propertyNames.add(node.getName());
				return null;
			}
		});
		// Enabled status is matched on display name, while in-use status is matched on property
		// name.
		for( final ResolutionModelItem item : workingItems ) {
			if( propertyNames.contains(item.getPropertyName()) )
				item.setInUse(true);
		}

		items = new ArrayList<ResolutionModelItem>(workingItems);
		
	}

	/**
	 * @return the model items
	 */
	public Collection<? extends ResolutionModelItem> getModelItems() {
		// Returns the model's own list, which each successful load replaces wholesale.
		return items;
	}

}
