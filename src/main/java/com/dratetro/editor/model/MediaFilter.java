package com.dratetro.editor.model;

/**
 * Media filter is used for filtering media.
 * 
 */
public interface MediaFilter {

    /**
     * Returns true when the media passes the filter.
     */
    boolean accept(Media media);
}
