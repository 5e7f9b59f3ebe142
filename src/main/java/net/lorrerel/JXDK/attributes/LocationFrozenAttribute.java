/*
 * Exposes one boolean node property as a singleton attribute created on first use. Its key is
 * built here from a server property name instead of a shared key constant.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class LocationFrozenAttribute extends BooleanAttribute {
    public static final PropertyKey ISLOCATIONFROZEN_DIRECT =
        PropertyKey.get("NxNServer_IsStructuralFrozen", 0);
    
    private static NodeAttribute<Boolean> INSTANCE;
    
    public static NodeAttribute<Boolean> getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocationFrozenAttribute();
        }
        return INSTANCE;
    }
    
    private LocationFrozenAttribute() {
        super(ISLOCATIONFROZEN_DIRECT);
    }
    
}
