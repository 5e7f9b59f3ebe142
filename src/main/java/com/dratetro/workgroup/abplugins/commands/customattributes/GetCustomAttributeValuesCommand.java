/*
 * Copies the stored custom values of an attribute unchanged into a local file, overwriting any
 * existing file. An attribute without stored values fails with CommandFailedException, and I/O
 * errors are wrapped the same way.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNode;

/**
 * Exports the values of a custom attribute into an XML file.
 */
public class GetCustomAttributeValuesCommand
{
	public static GetCustomAttributeValuesCommand create()
	{
		return new GetCustomAttributeValuesCommand();
	}

	private GetCustomAttributeValuesCommand()
	{
	}

	public void execute(PropertyNode property, URI file) throws CommandFailedException
	{
		InputStream stream = property.readCustomValues();
		if (stream == null)
			throw new CommandFailedException("The attribute " + property.getName() + " has no values");
		try (InputStream in = stream)
		{
			// new File(URI) accepts only absolute file URIs and throws IllegalArgumentException
			// for others, outside the CommandFailedException wrapping.
			Files.copy(in, new File(file).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}
}
