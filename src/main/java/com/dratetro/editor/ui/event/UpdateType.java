package com.dratetro.editor.ui.event;

/**
 * Event type associated with annotation.
 */
public enum UpdateType {
	/**
	 * Annotation changes with Content update only the content.
	 */
	Content, 
	/** when changing only position.*/
	Other, 
	/** when changing both moving & content or updating whole attributes.*/
	All
}
