/*
 * Writes annotations as semicolon-separated values: a header row of localized column names, a
 * blank line, then one row per annotation with user, timecode, offset-adjusted frame, track, color
 * and comment. Every value goes through escape, so each field is quoted and stays on one line.
 */
package com.dratetro.jxdk;

import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;

final class CSVFormat implements Format {

	private static final String description = "CSV";
	/**
	 * Six positional fields joined by SEMICOLON and ended by the platform line separator; the
	 * argument order at each String.format call sets the column order.
	 */
	private static final String CSV_FORMAT = "%1$s" + SEMICOLON + "%2$s" + SEMICOLON + "%3$s" + SEMICOLON + "%4$s" + SEMICOLON + "%5$s" + SEMICOLON + "%6$s%n";
	/**
	 * The extra %n leaves an empty line between the header row and the first data row.
	 */
	private static final String CSV_HEADER_FORMAT = CSV_FORMAT + "%n";

	@Override
	public void format(final OutputStream os, final ExportParams params) throws IOException {
		// header in a file
		final String colUsername = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colUsername"));
		final String colTimeCode = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colTimeCode"));
		final String colFramenumber = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colFramenumber"));
		final String colTrackid = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colTrackid"));
		final String colColor = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colColor"));
		final String colComment = escape(GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsCommand.colComment"));
		
		
		os.write(String.format(CSV_HEADER_FORMAT, colUsername, colTimeCode, colFramenumber, colTrackid, colColor, colComment).getBytes());
		
		for(final AnnotationInfo info : params.getAnnotations()) {
			// The timecode is computed from the raw frame number, while the frame column below
			// subtracts the subclip offset, so the two columns can differ by that offset.
			final TimeCode timeCode = params.getMetaData().toDisplayTimeCode((int) info.getAnnotation().getFrameNumber());
			final String comment = escape(info.getAnnotation().getComment());
			final String timecodeStr = escape(timeCode.toString());
			final String userName = escape(info.getAnnotation().getUserName());
			final String frameNumber = escape(Long.valueOf(info.getAnnotation().getFrameNumber() - params.getOffset()).toString());
			
			os.write(String.format(CSV_FORMAT, userName, timecodeStr, frameNumber, escape(ExportAnnotationsCommand.getTrackId(info.getAnnotation())), escape(ExportAnnotationsCommand.annotationColorToString(info.getAnnotation().getColor())), comment).getBytes());
		}
	}

	// replace line feeds and tabs, double the quotes and wrap the value in quotes
	private String escape(String str) {
		// Example: the text a"b, a CRLF pair and c becomes "a""b c"; the CRLF pair collapses to
		// one space because LINE_FEEDS tries \r\n first.
		str = str.replaceAll(LINE_FEEDS, " ");
		str = str.replaceAll(TAB, "     ");
		str = str.replace("\"", "\"\"");
		return "\"" + str + "\"";
	}

	@Override
	public String getDescription() {
		return description;
	}
}
