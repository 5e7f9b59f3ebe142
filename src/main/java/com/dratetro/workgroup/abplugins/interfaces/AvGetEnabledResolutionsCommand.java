package com.dratetro.workgroup.abplugins.interfaces;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;

/**
 * Reads the names of the resolutions enabled for a project (the "|"-separated setting of the
 * resolution admin screen); all known resolutions while the setting was never stored.
 */
public class AvGetEnabledResolutionsCommand extends AbstractCommand<Set<String>>
{
	public static AvGetEnabledResolutionsCommand create()
	{
		return CommandFactory.getInstance().createParam(AvGetEnabledResolutionsCommand.class);
	}

	protected AvGetEnabledResolutionsCommand()
	{
	}

	/** Registers the settings of the resolution admin screen on the project. */
	public static void registerResolutionsProperties(ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		// The enabled list is registered as String and the automatic flag as Boolean.
		RegisterSettingCommand.create(AvPropertyKeys.ENABLED_RESOLUTIONS, String.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
		RegisterSettingCommand.create(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY, Boolean.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
	}

	@Override
	protected AbstractVisitorCommand<Set<String>> internalCommand()
	{
		return new AbstractVisitorCommand<Set<String>>()
		{
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
			{
				// This stays null both when the setting is unregistered and when it is registered
				// but unset; both cases fall back to all resolutions.
				String enabled = null;
				try
				{
					enabled = GetSettingsCommand.createFromSingle(AvPropertyKeys.ENABLED_RESOLUTIONS).execute(getHandler(), node)
						.getString(AvPropertyKeys.ENABLED_RESOLUTIONS, null);
				}
				catch (SettingsNotRegisteredException e)
				{
					// never stored: all resolutions are enabled; the settings are registered for the property layout screen to read
					registerResolutionsProperties(node);
				}
				Set<String> names = new LinkedHashSet<String>();
				// The bar is escaped because split takes a regex. A stored empty string is not
				// null: it yields no names, which means nothing is enabled.
				if (enabled != null)
					names.addAll(Arrays.asList(enabled.split("\\|")));
				else
					for (Resolution resolution : Resolutions.all())
						names.add(resolution.getDisplayName());
				// This drops empty segments from leading or doubled separators. For example,
				// "A||B|" splits into "A", "", "B" and ends as {A, B}.
				names.remove("");
				setResult(names);
			}
		};
	}
}
