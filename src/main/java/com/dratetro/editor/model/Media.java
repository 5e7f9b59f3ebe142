package com.dratetro.editor.model;

/**
 * This interface is supposed to be used only internally by media!
 */
public interface Media {
	/**
	 * Returns the handle
	 */
	public MediaHandle getMediaHandle();

	/**
	 * Creates a copy of itself.
	 */
	public Media newInstance();

	/**
	 * visitor
	 */
	<V> V accept(MediaVisitor<V> visitor);
}
