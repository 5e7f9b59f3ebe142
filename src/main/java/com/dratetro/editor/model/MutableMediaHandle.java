package com.dratetro.editor.model;

/**
 * Input parameter for modifying media handle
 */
public interface MutableMediaHandle {
    /**
     * Set a new media handle to this instance
     *
     * @param mediaHandle is the new mediaHandle to set
     */
    void setMediaHandle(MediaHandle mediaHandle);
}
