package com.dratetro.workgroup.filters;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Accepts asset, asset folder, version control folder and link nodes that
 * pass the mime type filter for all Avid types.
 *
 */
public class InterplayNodeFilter implements NodeFilter
{
	private MimeTypeNodeFilter filter;

	
	public InterplayNodeFilter()
	{
		filter = new MimeTypeNodeFilter();
		// Every Avid type is registered up front, so accept only passes nodes whose mime type is
		// one of them.
		List aList = InterplayUtil.getAllAvidTypes();
		for (int i = 0; i < aList.size(); i++)
		{
			filter.accept((String) aList.get(i));
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.filters.NodeFilter#accept(net.lorrerel.JXDK.Node)
	 */
	public final boolean accept(Node node) throws CommandFailedException
	{
		//don't risk to get a NPE
		if(null == node)
		{
			// A null node is rejected rather than passed on to the mime type filter.
			return false;
		}

		//exclusion test
		if(!(
				node instanceof AbstractAssetFileNode
				||
				node instanceof AbstractAssetFolderNode
				||
				node instanceof VersionControlFolderNode
				||
				node instanceof LinkNode))
		{
			return false;
		}

		//mime type test
		return filter.accept(node);
	}



	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.filters.NodeFilter#getKeys()
	 */
	public Collection getKeys()
	{
		return filter.getKeys();
	}

}
