/*
 * Writes a list of category names onto a database node as one string property, built by
 * CategoryUtil, and overwrites whatever that property held. Callers create the command, set the
 * list, then execute it on the node.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

/**
 * Sets the categories of an asset, replacing those it had.
 */
public class SetNodeCategoriesCommand implements Command<Void>
{
	private List<String> categories = new ArrayList<String>();

	public static SetNodeCategoriesCommand create()
	{
		return new SetNodeCategoriesCommand();
	}

	private SetNodeCategoriesCommand()
	{
	}

	public void setCategories(List<String> categories)
	{
		// Copies the list so that later changes by the caller do not alter what execute writes; a
		// null argument throws a NullPointerException here.
		this.categories = new ArrayList<String>(categories);
	}

	/**
	 * The node is cast to DbNode, so any other node type fails with a ClassCastException; if
	 * setCategories was never called, what CategoryUtil makes of an empty list is written.
	 */
	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		((DbNode) node).properties().set(AvPropertyKeys.USER_DEFINED_CATEGORIES, CategoryUtil.asString(categories));
		return null;
	}
}
