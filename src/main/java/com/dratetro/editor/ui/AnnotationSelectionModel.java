/*
 * Declares an empty interface with no methods for annotation selection.
 */
package com.dratetro.editor.ui;

public interface AnnotationSelectionModel {

}
