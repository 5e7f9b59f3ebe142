/*
 * Hides link nodes, asset-file nodes and version-control folders that are not projects when their
 * boolean property is true, but only while the model has filtering turned on for that property.
 * Nodes of other kinds are always kept and a null node is rejected. setModel calls
 * fireFiltersChanged so that listeners can refresh after a new model is saved.
 */
package com.dratetro.workgroup.abplugins.filter;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.model.filters.AbstractViewNodeFilter;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFolderNode;

public final class PropertyViewFilter extends AbstractViewNodeFilter
{
	
	private PropertyFilterModel model;
	private PropertyKey propertyKey;
	
	public PropertyViewFilter(PropertyKey propertyKey, PropertyFilterModel model)
	{
		// The key is checked first, so a null key fails before any model is stored.
		setPropertyKey(propertyKey);
		setModel(model);
	}
	
	/**
	 * Sets the current model that defines the current filters. To change the
	 * filters, save the model with {@link MimeTypeFilterController#saveModel(MimeTypeFilterModel)}
	 *
	 * @param model
	 * @see MimeTypeFilterController
	 */
	public void setModel(PropertyFilterModel model)
	{
		this.model = model;
		fireFiltersChanged();
	}
	
	public void setPropertyKey(PropertyKey propertyKey)
	{
		if(propertyKey == null)
			throw new NullPointerException("propertyKey");
		
		this.propertyKey = propertyKey;
	}
	
	public boolean accept(Node node) throws CommandFailedException
	{
		if(node == null)
		{
			return false;
		}
		
		// Project nodes are version-control folders too, but they are left out here.
		if(node instanceof LinkNode || node instanceof AbstractAssetFileNode || (node instanceof VersionControlFolderNode && !(node instanceof ProjectNode)))
		{
			if(model != null)
			{
				// If there is no model or filtering is off for this property, the node is kept
				// without reading the property.
				if(!model.isPropertyFiltered(propertyKey.getPropertyName()))
					return true;
			}
			else
				return true;
			
			// With filtering on, a property value of true returns false and the node is hidden; a
			// missing property defaults to false, so the node is kept.
			return !node.properties().getBoolean(propertyKey, false);
		}
		
		return true; // to make the filters work, always accept nodes.
	}
	
	public Collection getKeys()
	{
		return Collections.singletonList(propertyKey);
	}
	
}
