package com.dratetro.editor.model;

/**
 * Adapter class for MediaVisitor so that visitors don't have to implement all the media types
 */
public class DefaultMediaVisitor<T> implements MediaVisitor<T> {

	@Override
	public T visitMedia(Media media) {
		// Every visit method falls back here, so unoverridden types yield null.
		return null;
	}

	@Override
	public T visitPreviewNodeMedia(PreviewNodeMedia media) {
		return visitMedia(media);
	}

	@Override
	public T visitClip(Clip media) {
		return visitMedia(media);
	}

	@Override
	public T visitMasterClip(MasterClip media) {
		// Master and sub clips first fall back to visitClip, then to visitMedia.
		return visitClip(media);
	}

	@Override
	public T visitSubClip(SubClip media) {
		return visitClip(media);
	}

	@Override
	public T visitSholist(Shotlist media) {
		return visitMedia(media);
	}

}
