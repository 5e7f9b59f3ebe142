/*
 * Exposes a version's online flag as a boolean attribute, created on the first call to
 * getInstance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class VersionOnlineAttribute extends BooleanAttribute {
    private static NodeAttribute<Boolean> INSTANCE;

    public static NodeAttribute<Boolean> getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionOnlineAttribute();
        return INSTANCE;
    }

    public VersionOnlineAttribute() {
        super(PropertyKey.ISONLINE_DIRECT);
    }
}
