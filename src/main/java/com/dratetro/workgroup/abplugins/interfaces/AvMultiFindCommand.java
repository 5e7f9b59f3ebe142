package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.MultiFindCommand;

/**
 * Runs one search in several folders (e.g. the search roots of the workgroup) and joins the results.
 */
public class AvMultiFindCommand extends MultiFindCommand
{
	/**
	 * Created through the command factory, like the other commands here; the constructor is
	 * protected.
	 */
	public static AvMultiFindCommand createAvMultiFindCommand()
	{
		return CommandFactory.getInstance().createParam(AvMultiFindCommand.class);
	}

	protected AvMultiFindCommand()
	{
	}
}
