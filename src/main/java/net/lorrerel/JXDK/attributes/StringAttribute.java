/*
 * Reads one property key as a String, either strictly or with a caller-supplied default.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

public class StringAttribute extends SingleKeyAttribute<String> {
    public StringAttribute(PropertyKey singleKey) {
        super(singleKey, String.class);
    }

    @Override
    protected String eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        return valueMap.getString(getSingleKey());
    }

    @Override
    protected String eval(PropertyMap valueMap, String defaultValue) {
        return valueMap.getString(getSingleKey(), defaultValue);
    }
}
