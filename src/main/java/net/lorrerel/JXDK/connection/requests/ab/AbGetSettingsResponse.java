/*
 * Carries the property values read by AbGetSettingsRequest to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetSettingsResponse;

public class AbGetSettingsResponse extends GetSettingsResponse
{
    public AbGetSettingsResponse(PropertyList results)
    {
        super(results);
    }
}
