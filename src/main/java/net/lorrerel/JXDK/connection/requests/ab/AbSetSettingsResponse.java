package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SetSettingsResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetSettingsResponse}.
 */
public class AbSetSettingsResponse extends SetSettingsResponse
{
    // empty class
}
