/*
 * Carries the property values read back from a conditional set, along with the count of properties
 * whose error code was non-zero.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesResponse;

public class AbConditionalSetPropertiesResponse extends ConditionalSetPropertiesResponse
{
    public AbConditionalSetPropertiesResponse(PropertyMap properties, int failures)
    {
        super(properties, failures);
    }

}
