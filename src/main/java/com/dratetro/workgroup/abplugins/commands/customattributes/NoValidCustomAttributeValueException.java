package com.dratetro.workgroup.abplugins.commands.customattributes;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Thrown when a file of custom attribute values holds no valid value.
 */
public class NoValidCustomAttributeValueException extends CommandFailedException
{
	private static final long serialVersionUID = 1L;

	/**
	 * A CommandFailedException, so handlers of that type also catch it.
	 */
	public NoValidCustomAttributeValueException(String message)
	{
		super(message);
	}
}
