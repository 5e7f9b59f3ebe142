/*
 * Writes locators as plain text: an optional header with the node's display name, the frame rate
 * and a Source Locators line, then one line per annotation with its timecode and comment separated
 * by a tab. Frame numbers and the subclip offset are not written.
 */
package com.dratetro.jxdk;

import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

final class PlainTextFormat implements Format {

	private static final String description = "Plain Text";

	private static final String PLAINTEXT_HEADER = "%1$s  (framerate %2$s)%nSource Locators%n%n";
	private static final String LOCATOR_FORMAT = "%1$s\t%2$s%n";
	private final boolean headerEnabled;

	/**
	 * ExportType.PlainText uses this constructor, so that type always prints the header.
	 */
	PlainTextFormat() {
		this(true);
	}

	PlainTextFormat(final boolean headerEnabled) {
		this.headerEnabled = headerEnabled;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void format(final OutputStream os, final ExportParams params) throws IOException, CommandFailedException {
		final float frameRate = params.getMetaData().getFrameRate();

		if(this.headerEnabled) {
			os.write(
					String.format(
							PLAINTEXT_HEADER, 
							DisplayNameAttribute.getInstance().get(params.getNode()),
							Float.toString(frameRate)).getBytes());
		}
		// body
		for(final AnnotationInfo info : params.getAnnotations()) {
			// Line breaks become a single space so that each locator stays on one line.
			final String escapedComment = info.getAnnotation().getComment().replaceAll("\r\n|\r|\n", " ");
			os.write(
					String.format(
							LOCATOR_FORMAT,
							params.getMetaData().toDisplayTimeCode((int) info.getAnnotation().getFrameNumber()).toString(),
							escapedComment).getBytes());
		}
	}
}
