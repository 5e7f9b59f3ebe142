package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.common.Instant;

/**
 * This class represents an attribute that is read from the database and converted to an
 * <code>Instant</code> object.
 */
public class InstantAttribute extends SingleKeyAttribute<Instant> {

    /**
     * Initializes the attribute.
     * @param singleKey The only key the attribute needs
     */
    public InstantAttribute(PropertyKey singleKey) {
        // Converts the single key's stored value to an Instant through the map.
        super(singleKey, Instant.class);
    }

    /** {@inheritDoc} */
    @Override
    protected Instant eval(PropertyMap valueMap) throws CommandFailedException,
            PropertyNotSetException {
        // Throws PropertyNotSetException when the key is absent.
        return valueMap.getInstant(getSingleKey());
    }

    /** {@inheritDoc} */
    @Override
    protected Instant eval(PropertyMap valueMap, Instant defaultValue) {
        // The default is used when the key is unset.
        return valueMap.getInstant(getSingleKey(), defaultValue);
    }

}
