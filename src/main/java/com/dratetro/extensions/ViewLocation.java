package com.dratetro.extensions;

/**
 * The places of the main window where plugin views are shown.
 */
public enum ViewLocation {
    /** The content area (next to the search and list views). */
    CONTENT,
    /** The object inspector. */
    OBJECT_INSPECTOR
}
