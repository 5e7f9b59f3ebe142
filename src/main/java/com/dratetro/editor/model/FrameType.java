package com.dratetro.editor.model;

/**
 * Specify the kind of frame that the client requesting.
 */
public enum FrameType {
	/** An image that is presentable in the UI */
	FULL,
	/** A smaller image of the frame */
	THUMBNAIL
}
