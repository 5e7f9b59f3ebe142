package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.DataDefinition;

/**
 * A track of a clip: its number, the kind of essence and its edit rate.
 */
public final class TrackInfo
{
	private final int id;
	private final DataDefinition dataDefinition;
	/**
	 * The edit rate of the track, parsed as a double from the track info, for example 25 or 29.97.
	 */
	private final double rate;

	public TrackInfo(int id, DataDefinition dataDefinition, double rate)
	{
		this.id = id;
		this.dataDefinition = dataDefinition;
		this.rate = rate;
	}

	public int getId()
	{
		return id;
	}

	public DataDefinition getDataDefinition()
	{
		return dataDefinition;
	}

	public double getRate()
	{
		return rate;
	}
}
