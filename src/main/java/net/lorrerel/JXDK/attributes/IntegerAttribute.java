package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * An attribute class that reads an integer value from the database and returns the value. 
 * 
 */
public class IntegerAttribute extends SingleKeyAttribute<Integer> {

    /**
     * Initializes the attribute.
     * @param singleKey The only key the attribute needs
     */
    public IntegerAttribute(PropertyKey singleKey) {
        super(singleKey, Integer.class);
    }

    /** {@inheritDoc} */
    @Override
    protected Integer eval(PropertyMap valueMap) throws CommandFailedException {
        // The int returned by the map is autoboxed into Integer.
        return valueMap.getInt(getSingleKey());
    }

    /** {@inheritDoc} */
    @Override
    protected Integer eval(PropertyMap valueMap, Integer defaultValue) {
        // The key must be both present and non-null, so a stored null also gives defaultValue.
        boolean isSet = valueMap.containsKey(getSingleKey()) && valueMap.get(getSingleKey()) != null;
        if (isSet) {
            // The 0 is never used, because the value was checked to be set just above.
            return valueMap.getInt(getSingleKey(), 0);
        }
        return defaultValue;
    }

}
