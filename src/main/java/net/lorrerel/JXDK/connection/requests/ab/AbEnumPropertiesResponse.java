/*
 * Wraps the property list built by AbEnumPropertiesRequest in the generic EnumPropertiesResponse
 * type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.EnumPropertiesResponse;

public class AbEnumPropertiesResponse extends EnumPropertiesResponse {

    public AbEnumPropertiesResponse(PropertyList propList) {
        super(propList);
    }
}
