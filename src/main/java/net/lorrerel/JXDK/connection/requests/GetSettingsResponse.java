package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.Response;

public class GetSettingsResponse implements Response
{
	private final PropertyList results;
	
	/**
	 * Copies the list, so later changes to the caller's PropertyList do not affect results().
	 */
	public GetSettingsResponse(PropertyList results)
	{
		this.results = PropertyList.copy(results);
	}
	
	public PropertyList results()
	{
		
		return results;
	}
	
	/**
	 * map of boolean keyed by PropertyKey indicating whether each setting returned in the results PropertyList represents
	 * an inherited value.
	 * <p>
	 * Excluding any setting (or all settings) from the map implies that all settings are "Local"
	 */
	public Map<PropertyKey, Boolean> inheritanceMap()
	{
		return Collections.emptyMap();
	}
	
}
