package com.dratetro.workgroup.abplugins.metadata;

/**
 * The location of one media file of a mob (a file mob): its id, path, track type, resolution and
 * sample layout, as the mob metadata lists it.
 */
public class locator
{
	private final String outputId;
	private final String locator;
	private final String name;
	private final String type;
	private final String resolutionUID;
	private final String format;
	private final String size;
	/**
	 * These defaults remain when setSampleLayout isn't called.
	 */
	private String sampleRate = "0";
	private String sampleSize = "0";
	private String numberOfChannels = "";
	/**
	 * Online (0) and local until setStatus is called.
	 */
	private int status;
	private boolean remote;

	public locator(String outputId, String locator, String name, String type, String resolutionUID, String format, String size)
	{
		this.outputId = outputId;
		this.locator = locator;
		this.name = name;
		this.type = type;
		this.resolutionUID = resolutionUID;
		this.format = format;
		this.size = size;
	}

	void setSampleLayout(String sampleRate, String sampleSize, String numberOfChannels)
	{
		this.sampleRate = sampleRate;
		this.sampleSize = sampleSize;
		this.numberOfChannels = numberOfChannels;
	}

	void setStatus(int status, boolean remote)
	{
		this.status = status;
		this.remote = remote;
	}

	/** A locator needs a file mob id, a path, a track type and a resolution. */
	public boolean isValid()
	{
		// Name, format, size and sample layout aren't checked. The helper fills a missing
		// resolution with "0", which passes.
		return !isEmpty(outputId) && !isEmpty(locator) && !isEmpty(type) && !isEmpty(resolutionUID);
	}

	private static boolean isEmpty(String s)
	{
		// A string of only spaces counts as not empty.
		return s == null || s.length() == 0;
	}

	/** The id of the file mob. */
	public String getOutputIDString()
	{
		return outputId;
	}

	/** The path of the media file. */
	public String getLocator()
	{
		return locator;
	}

	public String getName()
	{
		return name;
	}

	/** The track, e.g. V1 or A2. */
	public String getType()
	{
		return type;
	}

	public String getResolutionUID()
	{
		return resolutionUID;
	}

	public String getFormat()
	{
		return format;
	}

	/** The size in KB. */
	public String getSize()
	{
		return size;
	}

	public String getSampleRate()
	{
		return sampleRate;
	}

	public String getSampleSize()
	{
		return sampleSize;
	}

	public String getNumberOfChannels()
	{
		return numberOfChannels;
	}

	/** 1 if the media file is offline, else 0. */
	public int getStatus()
	{
		return status;
	}

	public boolean isRemote()
	{
		return remote;
	}
}
