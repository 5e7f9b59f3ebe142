package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.ToggleSearchResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.ToggleSearchResponse}.
 */
public class AbToggleSearchResponse extends ToggleSearchResponse
{
    // empty class.
}
