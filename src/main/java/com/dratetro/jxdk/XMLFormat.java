/*
 * Writes annotations as an indented XML document: a locators root carrying the frame rate and the
 * node's display name, with one locator child per annotation in list order. format builds the
 * whole DOM in memory before XMLHelper writes it out. writeLocator adds each annotation's
 * timecode, offset-adjusted frame, user, color, optional track and comment elements in that order.
 */
package com.dratetro.jxdk;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.XMLHelper;

final class XMLFormat implements Format {
	private static final String description = "XML";

	private static final String LOCATORS_TAG = "locators";
	private static final String FRAMERATE_ATTRIBUTE = "framerate";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String LOCATOR_TAG = "locator";
	private static final String TIMECODE_TAG = "timecode";
	private static final String FRAME_TAG = "frame";
	private static final String USER_TAG = "user";
	private static final String COLOR_TAG = "color";
	private static final String TRACK_Tag = "track";
	private static final String COMMENT_TAG = "comment";


	public String getDescription() {
		return description;
	}

	@Override
	public void format(final OutputStream os, final ExportParams params) throws IOException, CommandFailedException, ParserConfigurationException {

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		final DocumentBuilder builder = factory.newDocumentBuilder();
		final org.w3c.dom.Document doc = builder.newDocument();

		final org.w3c.dom.Element root = doc.createElement(LOCATORS_TAG);
		doc.appendChild(root);

		// The rate is written as Float.toString text, for example 25.0 for 25 fps.
		final float frameRate = params.getMetaData().getFrameRate();

		root.setAttribute(FRAMERATE_ATTRIBUTE, Float.toString(frameRate));
		root.setAttribute(NAME_ATTRIBUTE, DisplayNameAttribute.getInstance().get(params.getNode()));


		for (final AnnotationInfo info : params.getAnnotations()) {
			writeLocator(doc, root, info.getAnnotation(), params.getMetaData(), params.getOffset());
		}

		final Properties props = new Properties();
		// Asks XMLHelper for indented output; the other output settings are left to it.
		props.put(OutputKeys.INDENT, "yes");

		XMLHelper.writeDocument(doc, os, props);
	}

	void writeLocator(final org.w3c.dom.Document doc, final org.w3c.dom.Element root, final FrameAnnotation annotation, final VideoInfo metaData, long offset) throws IOException {
		final org.w3c.dom.Element locator = doc.createElement(LOCATOR_TAG);

		org.w3c.dom.Element child = doc.createElement(TIMECODE_TAG);
		// The timecode uses the raw frame number, while the frame element below subtracts the
		// subclip offset.
		child.setTextContent(metaData.toDisplayTimeCode((int) annotation.getFrameNumber()).toString());

		locator.appendChild(child);

		child = doc.createElement(FRAME_TAG);
		// Example: frame 1250 with offset 1000 is written as 250.
		child.setTextContent(Long.toString(annotation.getFrameNumber() - offset));
		locator.appendChild(child);

		child = doc.createElement(USER_TAG);
		child.setTextContent(annotation.getUserName());
		locator.appendChild(child);

		child = doc.createElement(COLOR_TAG);
		child.setTextContent(ExportAnnotationsCommand.annotationColorToString(annotation.getColor()));
		locator.appendChild(child);

		// The track element is written only when the track text is non-empty, so a locator without
		// a track has five children instead of six.
		final String trackInfo = ExportAnnotationsCommand.getTrackId(annotation);

		if (trackInfo.length() > 0) {
			child = doc.createElement(TRACK_Tag);
			child.setTextContent(trackInfo);
			locator.appendChild(child);
		}

		child = doc.createElement(COMMENT_TAG);
		// Unlike the text formats, line breaks in the comment are kept as they are, and a DOM text
		// node needs no manual quoting.
		child.setTextContent(annotation.getComment());
		locator.appendChild(child);

		root.appendChild(locator);
	}
}
