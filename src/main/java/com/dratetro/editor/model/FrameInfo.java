package com.dratetro.editor.model;

import java.awt.image.RenderedImage;
import java.net.URL;

/**
 * A grabbed frame: the image, whether it is a full frame or a thumbnail, and where it is stored
 * (the cache file), or null when it lives only in memory.
 */
public final class FrameInfo {
	private final RenderedImage image;
	private final FrameType type;
	private final URL location;

	public FrameInfo(RenderedImage image, FrameType type, URL location) {
		// Image and type are required. Only the location may be null, meaning a frame held only in
		// memory.
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		this.image = image;
		this.type = type;
		this.location = location;
	}

	public RenderedImage getImage() {
		return image;
	}

	public FrameType getType() {
		return type;
	}

	public URL getLocation() {
		return location;
	}
}
