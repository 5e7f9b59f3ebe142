/*
 * Immutable pair of a localization key and the text to show when that key's resources are missing;
 * the one-argument form uses "NOT SET" as that text.
 */
package net.lorrerel.GUI.menu;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public final class ResourceKey {
    private final String key;
    private final String alternativeValue;

    public ResourceKey(@NonNls String key, String alternativeValue) {
        this.key = key;
        this.alternativeValue = alternativeValue;
    }

    public ResourceKey(@NonNls String key) {
        this(key, "NOT SET");
    }

    public String getKey() {
        return key;
    }

    public String getAlternativeValue() {
        return alternativeValue;
    }

    /**
     * Builds the text with ToStringHelper from this object's properties.
     */
    @SuppressWarnings({"NullableProblems"})
    public String toString() {
        return new ToStringHelper(this).
                appendProperties(this).
                toString();
    }
}
