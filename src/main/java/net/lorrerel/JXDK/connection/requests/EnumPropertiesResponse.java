/*
 * Response carrying the PropertyList passed to its constructor and returned unchanged by list();
 * the field is never reassigned afterwards.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.Response;

public class EnumPropertiesResponse implements Response
{
    public EnumPropertiesResponse(PropertyList propList) {
        this.propList = propList;
    }

    public PropertyList list() {
        return propList;
    }

    private PropertyList propList;
}
