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

/**
 * Hides link, asset file and non-project version control folder nodes whose MIME type is active in
 * the model.
 */
public class MimeTypeViewFilter extends AbstractViewNodeFilter
{
	
	private MimeTypeFilterModel model;
	
	MimeTypeViewFilter(MimeTypeFilterModel model)
	{
		setModel(model);
	}
	
	/**
	 * Sets the current model that defines the current filters. To change the
	 * filters, save the model with {@link MimeTypeFilterController#saveModel(MimeTypeFilterModel)}
	 *
	 * @param model
	 * @see MimeTypeFilterController
	 */
	public void setModel(MimeTypeFilterModel model)
	{
		this.model = model;
		// Listeners are notified on every set, including the one in the constructor.
		fireFiltersChanged();
	}
	
	public boolean accept(Node node) throws CommandFailedException
	{
		if(node == null)
		{
			return false;
		}
		
		if(node instanceof LinkNode || node instanceof AbstractAssetFileNode || (node instanceof VersionControlFolderNode && !(node instanceof ProjectNode)))
		{
			// only links, asset files and non-project version control folders are filtered by MIME type
			String mimeType = node.properties().getString(PropertyKey.MIMETYPE_FORWARD , null);
			
			// Nodes without a MIME type, or when there is no model, are always shown.
			if(mimeType != null && model != null)
			{
				if(model.isFiltered(mimeType))
					return false;
			}
		}
		
		// Any node type not handled above is always accepted.
		return true; // to make the filter work, return true
	}
	
	public Collection getKeys()
	{
		return Collections.singletonList(PropertyKey.MIMETYPE_FORWARD);
	}
	
}
