package com.dratetro.editor.ui;

/**
 * Describes the orientation of a component.
 * 
 */
public enum Orientation {
    /**
     * The component is horizontally orientated.
     */
    HORIZONTAL,

    /**
     * The component is vertically orientated.
     */
    VERTICAL
}
