/*
 * An untyped attribute that returns the raw value stored under one property key.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

public class ObjectAttribute extends SingleKeyAttribute {
    public ObjectAttribute(PropertyKey singleKey) {
        super(singleKey, Object.class);
    }

    protected Object eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        return valueMap.getObject(getSingleKey());
    }

    /**
     * The default is returned when the key is absent from the map.
     */
    protected Object eval(PropertyMap valueMap, Object defaultValue) {
        return valueMap.getObject(getSingleKey(), defaultValue);
    }
}
