package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The changedby attribute, a String naming the user who last changed the version.
 */
public class VersionUserAttribute extends StringAttribute {
    /**
     * Lazy singleton without synchronization.
     */
    private static VersionUserAttribute INSTANCE;

    private VersionUserAttribute() {
        super(PropertyKey.CHANGEDBY_DIRECT);
    }

    public static VersionUserAttribute getInstance() {
        if (INSTANCE == null) INSTANCE = new VersionUserAttribute();
        return INSTANCE;
    }
}
