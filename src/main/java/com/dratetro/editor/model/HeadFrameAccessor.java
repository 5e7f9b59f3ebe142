package com.dratetro.editor.model;

import java.awt.image.RenderedImage;
import java.util.concurrent.ExecutionException;

/**
 * Accessor for head frame
 */
public interface HeadFrameAccessor {
	/**
	 * Get head frame
	 * @param glance true, will not allow this method to perform blocking calls like disk IO, false will return the head frame if already resolved, or perform blocking io
	 * @return the head frame image, or null if not found
	 * @throws java.util.concurrent.ExecutionException
	 * @throws InterruptedException
	 */
	RenderedImage resolve(boolean glance) throws ExecutionException, InterruptedException;
}
