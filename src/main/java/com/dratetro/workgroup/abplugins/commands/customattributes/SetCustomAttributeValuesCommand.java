package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNode;

/**
 * Imports the values of a custom attribute from an XML file; the file must hold at least one
 * value. Normalized, the values are stored in their canonical form rather than as the file has them.
 */
public class SetCustomAttributeValuesCommand
{
	private boolean normalizeXml;

	public static SetCustomAttributeValuesCommand create()
	{
		return new SetCustomAttributeValuesCommand();
	}

	private SetCustomAttributeValuesCommand()
	{
	}

	public void setNormalizeXml(boolean normalizeXml)
	{
		this.normalizeXml = normalizeXml;
	}

	/**
	 * @throws NoValidCustomAttributeValueException if the file holds no valid value
	 */
	public void execute(PropertyNode property, URI file) throws CommandFailedException
	{
		File source = new File(file);
		try
		{
			// The whole file is read and parsed first, so nothing is stored unless parsing
			// succeeds.
			byte[] content = Files.readAllBytes(source.toPath());
			ValueNode values = CustomAttributeUtilities.parse(new ByteArrayInputStream(content), property, property.getName());
			// Without normalization the file is opened again and stored as it stands, not as it
			// was parsed.
			InputStream stored = normalizeXml ? new ByteArrayInputStream(CustomAttributeUtilities.toXML(values).getBytes(StandardCharsets.UTF_8))
				: new FileInputStream(source);
			try (InputStream in = stored)
			{
				property.writeCustomValues(in);
			}
			// Only the file name, without its path, is recorded, and only after the values were
			// written.
			property.properties().set(PropertyNode.CUSTOM_VALUES_FILE_KEY, source.getName());
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}
}
