package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.connection.Handle;

/**
 * The <code>HandleAttribute</code> class represents a property key that is stored as a handle in
 * the database.
 */
public class HandleAttribute extends SingleKeyAttribute<Handle> {

    /**
     * Initializes the handle attribute for the given property key.
     * @param singleKey the key to use for this attribute
     */
    public HandleAttribute(PropertyKey singleKey) {
        // A generic handle-valued single-key attribute; each key needs its own instance.
        super(singleKey, Handle.class);
    }

    /** {@inheritDoc} */
    @Override
    protected Handle eval(PropertyMap valueMap) throws CommandFailedException,
            PropertyNotSetException {
        return valueMap.getHandle(getSingleKey());
    }

    /** {@inheritDoc} */
    @Override
    protected Handle eval(PropertyMap valueMap, Handle  defaultValue) {
        // Whatever the map returns for a missing key is passed through unchanged.
        return valueMap.getHandle(getSingleKey(), defaultValue);
    }

}
