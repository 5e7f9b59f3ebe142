package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * This attribute class reads a long value from the database and returns it.
 */
public class LongAttribute extends SingleKeyAttribute<Long> {

    /**
     * Initializes the attribute.
     * @param singleKey The only key the attribute needs
     */
    public LongAttribute(PropertyKey singleKey) {
        super(singleKey, Long.class);
    }

    /** {@inheritDoc} */
    @Override
    protected Long eval(PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        return valueMap.getLong(getSingleKey());
    }

    /** {@inheritDoc} */
    @Override
    protected Long eval(PropertyMap valueMap, Long defaultValue) throws CommandFailedException {
        try {
            // Only PropertyNotSetException falls back to the default; other failures propagate.
            return valueMap.getLong(getSingleKey());
        } catch (PropertyNotSetException pnse) {
            return defaultValue;
        }
    }

}
