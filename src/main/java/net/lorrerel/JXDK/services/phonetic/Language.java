package net.lorrerel.JXDK.services.phonetic;

/**
 * A language the phonetic integration service can search in.
 */
public final class Language {
    private final String id;
    private final String displayName;
    private final boolean isDefault;

    public Language(String id, String displayName, boolean isDefault) {
        if (id == null) throw new NullPointerException("id");
        this.id = id;
        // A null display name falls back to the id, so getDisplayName never returns null.
        this.displayName = displayName == null ? id : displayName;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** @return whether the service searches in this language when none is given */
    public boolean isDefault() {
        return isDefault;
    }

    public String toString() {
        // The display name is not part of the text.
        return id + (isDefault ? " (default)" : "");
    }
}
