package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.search.Condition;

/**
 * A search for the nodes that meet a condition, answered from the server's property index; by
 * default below the node it runs on.
 */
public class IndexedFindCommand extends FindCommand
{
	public static IndexedFindCommand create(Condition condition)
	{
		IndexedFindCommand cmd = CommandFactory.getInstance().createParam(IndexedFindCommand.class);
		// The condition is set before returning, so every instance made through create has one.
		cmd.setCondition(condition);
		return cmd;
	}

	protected IndexedFindCommand()
	{
	}
}
