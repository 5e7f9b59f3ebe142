/*
 * Names the kinds of annotation the model knows; Locator is the only one.
 */
package com.dratetro.editor.ui.model;

public enum AnnotationType
{
    Locator;
}
