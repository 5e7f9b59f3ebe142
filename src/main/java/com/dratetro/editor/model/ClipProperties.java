/*
 * Read-only view of a clip's names, EWC flag, tracks and mark-in and mark-out positions.
 */
package com.dratetro.editor.model;

public interface ClipProperties {

    String getUserName();

    String getName();

    boolean isEWC();

    TrackList getTracks();

    long getMarkIn();

    long getMarkOut();

}
