package com.dratetro.workgroup.abplugins.commands.customattributes;

public class NoValidCustomAttributeValueException extends Exception
{
	private static final long serialVersionUID = 1L;
}
