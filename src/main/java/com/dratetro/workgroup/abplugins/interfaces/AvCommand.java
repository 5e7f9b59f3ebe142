package com.dratetro.workgroup.abplugins.interfaces;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.params.Param;

/**
 * Base of the asset commands: the project they run in, the AAF binary and head frame that a clip
 * keeps in streamed properties, and the system properties of the clips.
 */
public abstract class AvCommand<T> implements Command<T>, Param
{
	private static final Logger LOG = Logger.getLogger(AvCommand.class.getName());

	private static final String AAF_ENTRY = "aaf";

	private ProjectNode projectNode;

	protected ProjectNode getProjectNode()
	{
		return projectNode;
	}

	/** Makes the project of the node the project the command runs in. */
	protected void setProjectNode(Node node) throws CommandFailedException
	{
		// A shallow clone shares this project with the original.
		this.projectNode = JXDKUtilities.getProjectNode(node);
	}

	protected void logTiming(String operation, long millis)
	{
		LOG.log(Level.FINE, getClass().getSimpleName() + " timing " + operation + ": " + millis + " ms");
	}

	/** Puts the system property with the given name into the list, whatever the target holds. */
	protected static void collectAlwaysOverrideProperty(PropertyMap properties, String name, Object value)
	{
		// The key is the system prefix, a dot and the name, forwarded to the target.
		properties.put(PropertyKey.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + "." + name, PropertyKey.FORWARD_TO_TARGET), value);
	}

	protected static void deleteFileIgnoreException(String path)
	{
		// A null path is ignored. A failed delete is logged only at FINE and never thrown.
		if (path != null && !new File(path).delete())
			LOG.log(Level.FINE, "Could not delete " + path);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[65536];
		// The loop ends when read reports end of stream (-1).
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
	}

	/** Writes the file into the streamed property of the node. */
	protected static void setStreamedProperty(DbNode node, File file, PropertyKey key) throws CommandFailedException
	{
		// try-with-resources closes both streams, even when copying fails; an IOException becomes
		// CommandFailedException.
		try (InputStream in = new FileInputStream(file); OutputStream out = node.properties().getOutputStream(key))
		{
			copy(in, out);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}

	/**
	 * Writes the AAF file into the AAF binary of the node, compressed by the given stream class
	 * (a zip with one entry for {@link ZipOutputStream}, else unchanged).
	 */
	protected static void setAAFBinary(DbNode node, File file, String compressionClass) throws CommandFailedException
	{
		try (InputStream in = new FileInputStream(file); OutputStream out = node.properties().getOutputStream(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET))
		{
			// Any other compression class, null included, stores the file unchanged.
			if (ZipOutputStream.class.getName().equals(compressionClass))
			{
				ZipOutputStream zip = new ZipOutputStream(out);
				zip.putNextEntry(new ZipEntry(AAF_ENTRY));
				copy(in, zip);
				// finish writes the zip trailer without closing the property stream, which
				// try-with-resources closes afterwards. Without it the stored archive would be
				// incomplete.
				zip.finish();
			}
			else
				copy(in, out);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}

	private static void readStream(DbNode node, PropertyKey key, File file, boolean unzip) throws CommandFailedException
	{
		// The stream is fetched before the output file is opened, so a missing property throws
		// PropertyNotSetException without creating the file.
		InputStream stream = node.properties().getInputStream(key);
		if (stream == null)
			throw new PropertyNotSetException(key);
		try (InputStream in = stream; OutputStream out = new FileOutputStream(file))
		{
			if (unzip)
			{
				ZipInputStream zip = new ZipInputStream(in);
				// Only the first zip entry is copied. An archive with no entry is an error, not an
				// empty file.
				if (zip.getNextEntry() == null)
					throw new CommandFailedException("Empty AAF binary: " + node.getName());
				copy(zip, out);
			}
			else
				copy(in, out);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}

	/** Reads the AAF binary of the node into the file, decompressed by the given stream class. */
	public static void getAAFBinary(DbNode node, File file, String decompressionClass) throws CommandFailedException
	{
		// Data is unzipped only when the class name is exactly ZipInputStream's; any other value,
		// null included, copies the stored bytes unchanged.
		readStream(node, AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, file, ZipInputStream.class.getName().equals(decompressionClass));
	}

	/**
	 * Reads the head frame of the node into the file.
	 *
	 * @throws PropertyNotSetException if the node has no head frame
	 */
	public static void getHeadframe(DbNode node, File file) throws CommandFailedException
	{
		readStream(node, AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET, file, false);
	}

	/** The value of the system property with the given name, or of the property with that plain name; null if neither is set. */
	public static String getSystemProperty(DbNode node, String name) throws CommandFailedException
	{
		// The LinkedHashSet keeps the order: the system-prefixed key is tried before the plain
		// name, and the first non-null value wins.
		Set<PropertyKey> keys = new LinkedHashSet<PropertyKey>(Arrays.asList(
			PropertyKey.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + "." + name, PropertyKey.FORWARD_TO_TARGET),
			PropertyKey.get(name, PropertyKey.FORWARD_TO_TARGET)));
		// Both keys are flushed together in one call before either is read.
		node.properties().flushAll(keys);
		for (PropertyKey key : keys)
		{
			String value = node.properties().getString(key, null);
			if (value != null)
				return value;
		}
		return null;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A set of names kept as one text, the names separated by '|'; remembers whether a name was added. */
	protected static class PipeDelimitedString
	{
		/**
		 * Insertion order is kept and duplicates are dropped, so "a||b|a" becomes "a|b". isChanged
		 * is not set by this cleanup, so toString can differ from the input text while isChanged
		 * is still false.
		 */
		private final Set<String> names = new LinkedHashSet<String>();
		public boolean isChanged;

		public PipeDelimitedString(String text)
		{
			if (text != null)
				for (String name : text.split("\\|"))
					if (name.length() > 0)
						names.add(name);
		}

		public void add(String name)
		{
			// A null, empty or already present name leaves isChanged as it was.
			if (name != null && name.length() > 0 && names.add(name))
				isChanged = true;
		}

		@Override
		public String toString()
		{
			return String.join("|", names);
		}
	}
}
