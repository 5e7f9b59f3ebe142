package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.ToggleFavoriteResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.ToggleFavoriteResponse}.
 */
public class AbToggleFavoriteResponse extends ToggleFavoriteResponse
{
    // empty class.
}
