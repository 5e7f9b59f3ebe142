/*
 * Exposes a version's file size as a long attribute, created on the first call to getInstance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class VersionSizeAttribute extends LongAttribute {
    private static NodeAttribute<Long> INSTANCE;

    public static NodeAttribute<Long> getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionSizeAttribute();
        return INSTANCE;
    }

    public VersionSizeAttribute() {
        super(PropertyKey.SFSZ_DIRECT);
    }
}
