/*
 * Carries what one export needs from ExportAnnotationsCommand to a Format: the sorted annotations,
 * the video info used for timecodes, the node for display names and the subclip frame offset.
 */
package com.dratetro.jxdk;

import java.util.Collection;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

final class ExportParams {

	public long getOffset() {
		return offset;
	}

	public DbNode getNode() {
		return node;
	}

	public void setNode(DbNode node) {
		this.node = node;
	}

	public Collection<AnnotationInfo> getAnnotations() {
		return this.annotations;
	}

	public void setAnnotations(final Collection<AnnotationInfo> annotations) {
		this.annotations = annotations;
	}

	public VideoInfo getMetaData() {
		return this.metaData;
	}

	public void setMetaData(final VideoInfo metaData) {
		this.metaData = metaData;
	}

	private Collection<AnnotationInfo> annotations;
	private VideoInfo metaData;
	private DbNode node;
	/**
	 * Subtracted from frame numbers by the formats that write frame numbers; it is set only
	 * through the constructor and has no setter.
	 */
	private long offset;


	public ExportParams(final Collection<AnnotationInfo> annotations, final VideoInfo metaData, DbNode node, long offset) {
		super();
		this.annotations = annotations;
		this.metaData = metaData;
		this.node = node;
		this.offset = offset;
	}

}
