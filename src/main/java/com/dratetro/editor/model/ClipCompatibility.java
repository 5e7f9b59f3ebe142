/*
 * Compares two compatibility descriptions and reports the outcome as a ClipCompatible value.
 */
package com.dratetro.editor.model;

public interface ClipCompatibility {

    ClipCompatible compatible(ClipCompatibility compatibility);

}
