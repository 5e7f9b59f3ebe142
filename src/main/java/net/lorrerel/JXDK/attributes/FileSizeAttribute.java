package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * Size in bytes of a file's content on the server, as a long from its single property.
 */
public class FileSizeAttribute extends LongAttribute {
    private static FileSizeAttribute INSTANCE;

    public static FileSizeAttribute getInstance() {
        // Created on the first call; every later call returns that same instance.
        if (INSTANCE == null) INSTANCE = new FileSizeAttribute();
        return INSTANCE;
    }

    private FileSizeAttribute() {
        super(PropertyKey.SFSZ_DIRECT);
    }
}
