/*
 * Loads the table of known resolutions once, when the class is initialized, from a properties
 * resource beside the class, keyed and sorted by VCID. It offers lookups by VCID or by clip
 * property name, plus filtered lists. enabled asks the server which resolution names a project
 * enables and keeps the matching entries, and enabledVideo and enabledAudio split that list by the
 * video flag.
 */
package com.dratetro.workgroup.abplugins.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import com.dratetro.workgroup.abplugins.interfaces.AvGetEnabledResolutionsCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * The resolutions the editors know, read from the resource <code>resolutions.properties</code>
 * beside this class: one line per resolution,
 * <code>VCID=name|V or A|proxy|streamable|width:height|ranking</code>
 * (e.g. <code>1509=Proxy 1|V|true|true|4:3|90</code>).
 */
public final class Resolutions
{
	public static final Predicate<Resolution> IS_STREAMABLE = new Predicate<Resolution>()
	{
		public boolean test(Resolution resolution)
		{
			return resolution.isStreamable();
		}
	};

	private static final Predicate<Resolution> IS_VIDEO = new Predicate<Resolution>()
	{
		public boolean test(Resolution resolution)
		{
			return resolution.isVideo();
		}
	};

	/**
	 * Built during class initialization, so a non-numeric key or a malformed line stops the class
	 * from loading.
	 */
	private static final Map<Integer, Resolution> ALL = load();

	private Resolutions()
	{
	}

	private static Map<Integer, Resolution> load()
	{
		// The TreeMap keeps resolutions in ascending VCID order, and all() and every list filtered
		// from it keep that order.
		Map<Integer, Resolution> map = new TreeMap<Integer, Resolution>();
		Properties properties = new Properties();
		try (InputStream in = Resolutions.class.getResourceAsStream("resolutions.properties"))
		{
			// A missing resource is not an error; the table is then empty and every fromVCID call
			// throws.
			if (in != null)
				properties.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the resolutions", e);
		}
		for (String key : properties.stringPropertyNames())
		{
			Resolution resolution = parse(Integer.parseInt(key.trim()), properties.getProperty(key));
			map.put(resolution.getVCID(), resolution);
		}
		// The map is read-only, while all() returns a new list on each call that callers may
		// change freely.
		return Collections.unmodifiableMap(map);
	}

	/** Reads a resolution in the form <code>name|V or A|proxy|streamable|width:height|ranking</code>. */
	static Resolution parse(int vcid, String text)
	{
		String[] fields = text.split("\\|");
		if (fields.length != 6)
			throw new IllegalArgumentException("Not a resolution: " + text);
		// Any type field other than V, ignoring case, counts as audio.
		boolean video = "V".equalsIgnoreCase(fields[1].trim());
		String[] ratio = fields[4].trim().split(":");
		// Only video lines parse the ratio; for example, 16:9 gives 16/9, about 1.778, and audio
		// always gets -1.
		float aspectRatio = video ? Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]) : -1;
		// Boolean.parseBoolean reads anything other than "true", in any case, as false.
		return new Resolution(vcid, fields[0].trim(), video, Boolean.parseBoolean(fields[2].trim()), Boolean.parseBoolean(fields[3].trim()),
			aspectRatio, Integer.parseInt(fields[5].trim()));
	}

	public static List<Resolution> all()
	{
		return new ArrayList<Resolution>(ALL.values());
	}

	/**
	 * @throws IllegalArgumentException if no resolution has the id
	 */
	public static Resolution fromVCID(int vcid)
	{
		Resolution resolution = ALL.get(vcid);
		if (resolution == null)
			throw new IllegalArgumentException("Unknown resolution " + vcid);
		return resolution;
	}

	/** The resolution whose state the clip property with the given name holds, or null. */
	public static Resolution fromPropertyName(String propertyName)
	{
		// Null, or a name without the resolution prefix, gives null rather than an exception.
		if (propertyName == null || !propertyName.startsWith(Resolution.PROPERTY_PREFIX))
			return null;
		String name = propertyName.substring(Resolution.PROPERTY_PREFIX.length());
		// Searches with an exact, case-sensitive match on the display name; if two resolutions
		// share a name, the one with the lower VCID is returned because of the map's order.
		for (Resolution resolution : ALL.values())
			if (resolution.getDisplayName().equals(name))
				return resolution;
		return null;
	}

	public static List<Resolution> filter(List<Resolution> resolutions, Predicate<Resolution> predicate)
	{
		List<Resolution> result = new ArrayList<Resolution>();
		for (Resolution resolution : resolutions)
			if (predicate.test(resolution))
				result.add(resolution);
		return result;
	}

	/** The resolutions enabled for the project. */
	@SuppressWarnings("unchecked")
	public static List<Resolution> enabled(ProjectNode project) throws CommandFailedException
	{
		final Set<String> names;
		try
		{
			// A veto is rethrown as a CommandFailedException, so callers handle one exception
			// type.
			names = AvGetEnabledResolutionsCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
		}
		catch (OperationVetoException e)
		{
			throw new CommandFailedException(e);
		}
		return filter(all(), new Predicate<Resolution>()
		{
			public boolean test(Resolution resolution)
			{
				// Names must match display names exactly, and enabled names that match no loaded
				// resolution are dropped.
				return names.contains(resolution.getDisplayName());
			}
		});
	}

	public static List<Resolution> enabledVideo(ProjectNode project) throws CommandFailedException
	{
		return filter(enabled(project), IS_VIDEO);
	}

	public static List<Resolution> enabledAudio(ProjectNode project) throws CommandFailedException
	{
		// Keeps every resolution whose video flag is false, meaning each one read with a type
		// other than V.
		return filter(enabled(project), IS_VIDEO.negate());
	}
}
