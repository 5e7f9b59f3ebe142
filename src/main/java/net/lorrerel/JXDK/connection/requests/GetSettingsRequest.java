package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

/**
 * Returns a request which retrieves PropertyList of values for the given settings.
 */
public abstract class GetSettingsRequest implements Request<GetSettingsResponse>
{
	
	/**
	 * Includes only "direct" entries. If false, the retrieved properties will include general system-wide property
	 * values for properties with no direct entry. Defaults to true.
	 */
	private boolean direct = true;
	
	/**
	 * The list of PropertyKeys for which to retrieve settings
	 */
	private Collection<PropertyKey> settings;
	
	/**
	 * Specify global properties (no recorded username). Defaults to false.
	 */
	private boolean everyone = false;
	
	/**
	 * Accept unregistered settings.
	 */
	private boolean acceptUnregisteredSettings = false;
	
	/**
	 * Sets the direct property - see the {@link #isDirect()} property
	 * 
	 * @return a reference to this builder
	 */
	public GetSettingsRequest setDirect(boolean direct)
	{
		this.direct = direct;
		return this;
	}
	
	/**
	 * 
	 * @return a boolean indicating whether to include only "direct" entries; as opposed to general property values for
	 *         the given keys
	 */
	public boolean isDirect()
	{
		return direct;
	}
	
	/**
	 * Sets the settings property
	 * 
	 * @return a reference to this builder
	 */
	public GetSettingsRequest settings(Collection<PropertyKey> settings)
	{
		// Wraps the caller's collection rather than copying it, so later changes by the caller are
		// still visible. Passing null throws at once.
		this.settings = Collections.unmodifiableCollection(settings);
		return this;
	}
	
	/**
	 * Returns the value of the settings property
	 */
	public Collection<PropertyKey> settings()
	{
		return settings;
	}
	
	/**
	 * Sets the everyone property.
	 * 
	 * @return a reference to this builder
	 */
	public GetSettingsRequest everyone(boolean everyone)
	{
		this.everyone = everyone;
		return this;
	}
	
	/**
	 * Gets a boolean indicating whether the request is for all users.
	 */
	public boolean everyone()
	{
		return everyone;
	}
	
	/**
	 * Sets a boolean indicating whether to accept unregistered settings.
	 */
	public GetSettingsRequest acceptUnregisteredSettings(boolean accept)
	{
		acceptUnregisteredSettings = accept;
		return this;
	}
	
	/**
	 * Gets a boolean indicating whether to accept unregistered settings.
	 */
	public boolean isAcceptUnregisteredSettings()
	{
		return acceptUnregisteredSettings;
	}
	
}
