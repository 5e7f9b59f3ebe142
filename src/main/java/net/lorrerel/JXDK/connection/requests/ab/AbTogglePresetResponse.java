package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.TogglePresetResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.TogglePresetResponse}.
 */
public class AbTogglePresetResponse extends TogglePresetResponse
{
    // empty class.
}
