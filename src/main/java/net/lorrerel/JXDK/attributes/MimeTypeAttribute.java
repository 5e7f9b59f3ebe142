/*
 * Exposes a node's MIME type as a string attribute backed by a single property key, shared through
 * one eagerly created instance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class MimeTypeAttribute extends StringAttribute {

    private static final MimeTypeAttribute instance = new MimeTypeAttribute();

    private MimeTypeAttribute() {
        super(PropertyKey.MIMETYPE_FORWARD);
    }

    public static MimeTypeAttribute getInstance() {
        return instance;
    }

}
