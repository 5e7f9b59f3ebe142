/*
 * Exposes the version display name through the bean property named "displayName", with the
 * version-number key given as the key to prefetch.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.PropertyKey;

public class VersionDisplayNameAttribute extends BeanNodeAttribute<String> {

    private static VersionDisplayNameAttribute INSTANCE;

    public static NodeAttribute<String> getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionDisplayNameAttribute();
        return INSTANCE;
    }

    private VersionDisplayNameAttribute() {
        // The property name and key list are passed to the bean-backed parent; only
        // VERSIONNUM_DIRECT is listed for fetching.
        super("displayName", Collections.singletonList(PropertyKey.VERSIONNUM_DIRECT), String.class);
    }
}
