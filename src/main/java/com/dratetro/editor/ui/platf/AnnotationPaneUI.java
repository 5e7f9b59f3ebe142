/*
 * Abstract tree UI of the annotation pane. Every method takes the pane it works on. toTreePath
 * turns a segment or annotation into a tree path, and the getters and is-checks do the opposite
 * and classify a path. The delegate also holds the pane's auto-expand setting and decides whether
 * a path is still valid.
 */
package com.dratetro.editor.ui.platf;

import com.dratetro.editor.ui.JAnnotationPane;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.Segment;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * UI delegate of JAnnotationPane: maps between tree paths and the segments and annotations of the
 * annotation model.
 */
public abstract class AnnotationPaneUI extends BasicTreeUI {

	/**
	 * This is the reverse of getAnnotation and getSegment for the same pane.
	 */
	public abstract TreePath toTreePath(JAnnotationPane pane, ModelElement<?> element);

	public abstract Annotation getAnnotation(JAnnotationPane pane, TreePath path);

	public abstract Segment getSegment(JAnnotationPane pane, TreePath path);

	public abstract int getAnnotationIndex(JAnnotationPane pane, TreePath path);

	public abstract int getSegmentIndex(JAnnotationPane pane, TreePath path);

	public abstract boolean isAnnotation(JAnnotationPane pane, TreePath path);

	public abstract boolean isSegment(JAnnotationPane pane, TreePath path);

	public abstract boolean isAutoExpand(JAnnotationPane pane);

	public abstract void setAutoExpand(JAnnotationPane pane, boolean autoExpand);

	/**
	 * Lets callers check a path they kept earlier before they use it with the getters above.
	 */
	public abstract boolean isPathValid(JAnnotationPane pane, TreePath path);
}
