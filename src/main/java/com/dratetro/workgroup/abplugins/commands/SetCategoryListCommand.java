/*
 * Writes a project's category list as one property. The names are joined into one string by
 * CategoryUtil.asString, set under CONFIGURATION_CATEGORY_LIST and flushed, and the project node
 * is returned.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Sets the categories configured for a project; answers the node that holds them.
 */
public class SetCategoryListCommand
{
	private List<String> categories = new ArrayList<String>();

	public static SetCategoryListCommand create()
	{
		return new SetCategoryListCommand();
	}

	private SetCategoryListCommand()
	{
	}

	public void setCategories(List<String> categories)
	{
		// Copied, so the caller can change its list after setting it.
		this.categories = new ArrayList<String>(categories);
	}

	public Object execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException
	{
		project.properties().set(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, CategoryUtil.asString(categories));
		// The flush is asked for this key only, after the value is set.
		project.properties().flush(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST);
		// The result is the project node itself, typed as Object.
		return project;
	}
}
