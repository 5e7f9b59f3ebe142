/*
 * Reads a node's effective permissions, a collection of permission objects held in one property,
 * with or without a caller-supplied default.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.authorization.Permission;

/**
 * The <code>EffectivePermissionsAttribute</code> represents the effective permissions on a node.
 */
public class EffectivePermissionsAttribute extends SingleKeyAttribute<Collection<Permission>> {
    
    /** Singleton instance */
    private static final EffectivePermissionsAttribute INSTANCE =
        new EffectivePermissionsAttribute();

    /**
     * Private constructor.
     */
    private EffectivePermissionsAttribute() {
        // Generic class literals do not exist, so only the raw Collection class can be named as
        // the value type, not its element type.
        super(PropertyKey.EFFECTIVE_PERMISSIONS, Collection.class);
    }

    /**
     * Returns an instance of this singleton class.
     * @return instance of this class
     */
    public static EffectivePermissionsAttribute getInstance() {
        return INSTANCE;
    }    

    /** {@inheritDoc} */
    @Override
    protected Collection<Permission> eval(PropertyMap valueMap) throws CommandFailedException {
        // The stored object is cast unchecked, so its elements are taken to be permissions without
        // inspection.
        return (Collection<Permission>) valueMap.getObject(PropertyKey.EFFECTIVE_PERMISSIONS); 
    }

    /** {@inheritDoc} */
    @Override
    protected Collection<Permission> eval(PropertyMap valueMap, Collection<Permission> defaultValue)
            throws CommandFailedException {
        Collection<Permission> permissions =
            (Collection<Permission>) valueMap.getObject(PropertyKey.EFFECTIVE_PERMISSIONS, null);
        // Any null from the lookup, including the null fallback asked for above, yields the
        // caller's default, which may itself be null.
        if (permissions == null) {
            return defaultValue;
        } else {
            return permissions;
        }
    }   
}
