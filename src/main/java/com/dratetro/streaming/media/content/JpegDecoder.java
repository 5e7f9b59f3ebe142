/*
 * A JMF codec that decodes JPEG and Motion-JPEG frames to packed 32-bit RGB int arrays. INPUTS and
 * OUTPUTS also serve the plug-in registration. process decodes each buffer's bytes with ImageIO,
 * redraws the picture into an int-per-pixel image, and passes that pixel array on with an output
 * format sized to the picture and with the input's timing and flags.
 */
package com.dratetro.streaming.media.content;

import com.sun.media.BasicCodec;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

/**
 * Decodes JPEG video frames (JPEG and Motion-JPEG) to 32 bit RGB, so that JPEG video streams play
 * with the lightweight video renderer the editor asks JMF for; the playback system registers it.
 */
public class JpegDecoder extends BasicCodec {

	static final Format[] INPUTS = {new VideoFormat(VideoFormat.JPEG), new VideoFormat(VideoFormat.MJPG)};

	/**
	 * The masks place red, green and blue as 0xRRGGBB in each int, as TYPE_INT_RGB stores them;
	 * the size, length and frame rate are filled in for each input by getSupportedOutputFormats.
	 */
	static final Format[] OUTPUTS = {new RGBFormat(null, Format.NOT_SPECIFIED, Format.intArray, Format.NOT_SPECIFIED, 32, 0xFF0000, 0xFF00, 0xFF)};

	public JpegDecoder() {
		inputFormats = INPUTS;
		outputFormats = OUTPUTS;
	}

	public String getName() {
		return "JPEG Decoder";
	}

	public Format[] getSupportedOutputFormats(Format input) {
		if (input == null) {
			return OUTPUTS;
		}
		// Any other encoding gets an empty array, so JMF will not pick this codec for it.
		if (!(input instanceof VideoFormat) || matches(input, INPUTS) == null) {
			return new Format[0];
		}
		VideoFormat video = (VideoFormat) input;
		Dimension size = video.getSize();
		// The length counts ints, one per pixel: 640 by 480 gives 307200. The pixel stride is then
		// 1, the line stride is the width, and rows are not flipped.
		int length = size == null ? Format.NOT_SPECIFIED : size.width * size.height;
		return new Format[] {new RGBFormat(size, length, Format.intArray, video.getFrameRate(), 32, 0xFF0000, 0xFF00, 0xFF, 1,
				size == null ? Format.NOT_SPECIFIED : size.width, Format.FALSE, Format.NOT_SPECIFIED)};
	}

	public int process(Buffer in, Buffer out) {
		if (!checkInputBuffer(in)) {
			return BUFFER_PROCESSED_FAILED;
		}
		// An end-of-media buffer carries no picture and is only passed on as end of media.
		if (isEOM(in)) {
			propagateEOM(out);
			return BUFFER_PROCESSED_OK;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream((byte[]) in.getData(), in.getOffset(), in.getLength()));
		} catch (IOException e) {
			return BUFFER_PROCESSED_FAILED;
		}
		if (image == null) {
			return BUFFER_PROCESSED_FAILED;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// Drawing into a TYPE_INT_RGB image turns whatever image type ImageIO returned into the
		// layout the masks describe.
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		int[] pixels = ((DataBufferInt) rgb.getRaster().getDataBuffer()).getData();
		// The format is rebuilt from the decoded picture's own size, since the input format may
		// not state one.
		Format format = getSupportedOutputFormats(new VideoFormat(in.getFormat().getEncoding(), new Dimension(width, height),
				Format.NOT_SPECIFIED, Format.byteArray, ((VideoFormat) in.getFormat()).getFrameRate()))[0];
		out.setData(pixels);
		out.setFormat(format);
		out.setOffset(0);
		out.setLength(pixels.length);
		out.setTimeStamp(in.getTimeStamp());
		out.setDuration(in.getDuration());
		out.setSequenceNumber(in.getSequenceNumber());
		out.setFlags(in.getFlags());
		return BUFFER_PROCESSED_OK;
	}
}
