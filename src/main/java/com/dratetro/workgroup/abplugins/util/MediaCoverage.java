package com.dratetro.workgroup.abplugins.util;

/**
 * How much of the media of a clip is available: the media status the server stores as text.
 */
public enum MediaCoverage
{
	/**
	 * NEARLINE is stored as "nearonline", not as its name. Changing a serverValue stops stored
	 * statuses from parsing.
	 */
	ONLINE("online"), OFFLINE("offline"), PARTIAL("partial"), NEARLINE("nearonline"), UNKNOWN("unknown");

	private final String serverValue;

	private MediaCoverage(String serverValue)
	{
		this.serverValue = serverValue;
	}

	public String getServerValue()
	{
		return serverValue;
	}

	/** The coverage with the given server text; UNKNOWN for any other text. */
	public static MediaCoverage fromServerValue(String value)
	{
		// The match ignores case. A null value gives UNKNOWN too.
		for (MediaCoverage coverage : values())
			if (coverage.serverValue.equalsIgnoreCase(value))
				return coverage;
		return UNKNOWN;
	}
}
