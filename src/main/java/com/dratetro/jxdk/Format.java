/*
 * Contract for writing an ExportParams to a stream, with shared text-cleaning constants.
 */
package com.dratetro.jxdk;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.CommandFailedException;

interface Format {
	/**
	 * The \r\n alternative comes first so that a CRLF pair is matched as one break.
	 */
	final static String LINE_FEEDS = "\r\n|\r|\n";
	final static String TAB = "\t";
	final static String SEMICOLON = ";";

	void format(OutputStream os, ExportParams params) throws IOException, CommandFailedException, ParserConfigurationException;

	public String getDescription();

}
