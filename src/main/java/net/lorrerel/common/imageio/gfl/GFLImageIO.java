package net.lorrerel.common.imageio.gfl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * Provides methods to read images using the GFL.
 */
public abstract class GFLImageIO
{
	/**
	 * Utility-class can't be instantiated.
	 */
	private GFLImageIO()
	{
	}

	/**
	 * Read a bitmap from file.
	 * Scale bitmap to <code>width</code> and <code>height</code>.
	 * Provide a value of <code>-1</code>, if you don't want to scale a dimension.
	 *
	 * @param f        file to read
	 * @param width    target width of the image, or <code>-1</code>, if unscaled
	 * @param height   target height of the image, or <code>-1</code>, if unscaled
	 *
	 * @return new bitmap
	 * @throws IOException   There was an i/o error (read).
	 * @throws GFLException  A GFL error occurred.
	 */
	public static BufferedImage read(final File f, final int width, final int height)
		throws IOException, GFLException
	{
		// Opening the file happens outside the try, so a failure here leaves nothing to close.
		final ImageInputStream in = new FileImageInputStream(f);
		try
		{
			return readImage(new GFLImageReader(in, width, height));
		}
		finally
		{
			// The stream is closed even when decoding throws.
			in.close();
		}
	}

	/**
	 * Read a bitmap from file.
	 *
	 * @param f              file to read
	 *
	 * @return new bitmap
	 * @throws IOException   There was an i/o error (read).
	 * @throws GFLException  A GFL error occurred.
	 */
	public static BufferedImage read(final File f)
		throws IOException, GFLException
	{
		return read(f, -1, -1);
	}

	/**
	 * Read a bitmap from an {@link ImageInputStream}.
	 *
	 * @param in             inputstream to read the image from
	 *
	 * @return new bitmap
	 * @throws IOException   There was an i/o error (read).
	 * @throws GFLException  A GFL error occurred.
	 */
	public static BufferedImage read(final ImageInputStream in)
		throws IOException, GFLException
	{
		// -1 for both axes means no scaling.
		return readImage(new GFLImageReader(in, -1, -1));
	}

	/**
	 * Read a bitmap from an {@link ImageInputStream}.
	 * Scale bitmap to <code>width</code> and <code>height</code>.
	 * Provide a value of <code>-1</code>, if you don't want to scale a dimension.
	 *
	 * @param in       inputstream to read the image from
	 * @param width    target width of the image, or <code>-1</code>, if unscaled
	 * @param height   target height of the image, or <code>-1</code>, if unscaled
	 *
	 * @return new bitmap
	 * @throws IOException   There was an i/o error (read).
	 * @throws GFLException  A GFL error occurred.
	 */
	public static BufferedImage read(final ImageInputStream in, final int width, final int height)
		throws IOException, GFLException
	{
		return readImage(new GFLImageReader(in, width, height));
	}

	private static BufferedImage readImage(final GFLImageReader reader)
		throws IOException, GFLException
	{
		// The native call fills both empty objects; the bitmap type then picks the color model and
		// raster.
		final GFLBitmap image = new GFLBitmap();
		final GFLFileInfo fileInfo = new GFLFileInfo();
		reader.readImage(image, fileInfo);
		return createBufferedImage(fileInfo, image);
	}

	private static BufferedImage createBufferedImage(final GFLFileInfo fileInfo, final GFLBitmap bitmap)
	{
		return new BufferedImage(
				bitmap.getColorModel(),
				bitmap.getRaster(),
				false, // alphaPremultiplied
				fileInfo.toHashtable());
	}

	/**
	 * Read image file info from file.
	 *
	 * @return new file info
	 * @throws IOException  There was an i/o error (read).
	 * @throws GFLException A general GFL error occurred.
	 */
	public static GFLFileInfo readFileInfo(final File f)
		throws IOException, GFLException
	{
		final ImageInputStream in = new FileImageInputStream(f);
		try
		{
			return readFileInfo(new GFLImageReader(in, -1, -1));
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Read image file info from an {@link ImageInputStream}.
	 *
	 * @return new file info
	 * @throws IOException  There was an i/o error (read).
	 * @throws GFLException A GFL error occurred.
	 */
	public static GFLFileInfo readFileInfo(final ImageInputStream in)
		throws IOException, GFLException
	{
		return readFileInfo(new GFLImageReader(in, -1, -1));
	}

	private static GFLFileInfo readFileInfo(final GFLImageReader reader)
		throws IOException, GFLException
	{
		final GFLFileInfo fileInfo = new GFLFileInfo();
		// A null bitmap tells the native reader to fill only the file info.
		reader.readImage(null, fileInfo);
		return fileInfo;
	}

}
