/*
 * Bundles four references for phonetic search result handling: the search service, the phonetic
 * condition, the result's node attribute and the node properties context. It only stores the
 * references given to its constructor and hands them back through getters, with no checks or
 * copies.
 */
package com.dratetro.workgroup.gui.model.search;

import com.dratetro.workgroup.gui.model.attributes.PhoneticSearchResultAttribute;

import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.search.PhoneticCondition;

public class PhoneticSearchResultContext
{
	private PhoneticSearchService phoneticSearchService;
	private PhoneticCondition condition;
	private PhoneticSearchResultAttribute nodeAttribute;
	private NodePropertiesContext nodePropertiesContext;
	
	public PhoneticSearchResultContext(PhoneticSearchService phoneticSearchService, PhoneticCondition condition,
			PhoneticSearchResultAttribute nodeAttribute, NodePropertiesContext nodePropertiesContext)
	{
		this.phoneticSearchService = phoneticSearchService;
		this.condition = condition;
		this.nodeAttribute = nodeAttribute;
		this.nodePropertiesContext = nodePropertiesContext;
	}

	public PhoneticSearchService getPhoneticSearchService()
	{
		return phoneticSearchService;
	}

	public PhoneticCondition getCondition()
	{
		return condition;
	}

	public PhoneticSearchResultAttribute getNodeAttribute()
	{
		return nodeAttribute;
	}
	
	public NodePropertiesContext getNodePropertiesContext()
	{
		return nodePropertiesContext;
	}
}
