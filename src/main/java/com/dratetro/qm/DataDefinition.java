package com.dratetro.qm;

/**
 * The kind of essence a media track carries.
 */
public enum DataDefinition {
    /**
     * Reordering the constants changes their ordinal() and compareTo results.
     */
    PICTURE,
    SOUND,
    DATA
}
