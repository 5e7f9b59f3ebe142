/*
 * Writes one tab-separated line per annotation with user, offset-adjusted frame number, track,
 * color and comment, and no header. Only line breaks in the comment are replaced, each by a space,
 * and no field is quoted.
 */
package com.dratetro.jxdk;

import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

final class MCTextFormat implements Format {

	private static final String description = "MediaComposer Text";
	/**
	 * %2$d takes the long frame number; an argument of any other type there makes String.format
	 * throw.
	 */
	private static final String MCFORMAT = "%1$s\t%2$d\t%3$s\t%4$s\t%5$s%n";


	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void format(final OutputStream os, final ExportParams params) throws IOException {
		// body
		for(final AnnotationInfo info : params.getAnnotations()) {
			final String escapedComment = info.getAnnotation().getComment().replaceAll("\r\n|\r|\n", " ");

			os.write(
					String.format(MCFORMAT, 
							info.getAnnotation().getUserName(),
							info.getAnnotation().getFrameNumber() - params.getOffset(),
							ExportAnnotationsCommand.getTrackId(info.getAnnotation()), 
							ExportAnnotationsCommand.annotationColorToString(info.getAnnotation().getColor()), 
							escapedComment).getBytes());
		}
	}
}
