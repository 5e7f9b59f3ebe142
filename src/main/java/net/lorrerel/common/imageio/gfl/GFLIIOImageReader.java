/*
 * ImageIO reader that exposes a single image, index 0, from an ImageInputStream through
 * GFLImageIO. The size, format-name and metadata queries go through getFileInfo, which reads the
 * header once per input and caches it until setInput runs again. Around that read, mark and reset
 * leave the stream position unchanged. read decodes the whole image and uses the render size from
 * the param as its scale target. Input must be set and must be an ImageInputStream, and any
 * GFLException comes out as an IIOException.
 */
package net.lorrerel.common.imageio.gfl;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * ImageReader that uses the GFL.
 */
class GFLIIOImageReader
	extends ImageReader
{

	/**
	 * Logs under the service provider's class name, so reader and provider messages share one
	 * logger.
	 */
	private static final Logger logger = Logger.getLogger(GFLIIOImageReaderSpi.class.getName());

	/**
	 * Header cache: null until the first getFileInfo call, and cleared again by setInput.
	 */
	private GFLFileInfo fileInfo;

	public GFLIIOImageReader(final ImageReaderSpi imageReaderSpi)
	{
		super(imageReaderSpi);
	}

	@Override
	public ImageReadParam getDefaultReadParam()
	{
		// The returned param allows a source render size, which readBitmap passes on as the scale
		// target.
		return new GFLImageReadParam();
	}

	@Override
	public int getHeight(final int imageIndex)
		throws IOException
	{
		checkImageIndex(imageIndex);
		return getFileInfo().getHeight();
	}

	@Override
	public int getWidth(final int imageIndex)
		throws IOException
	{
		checkImageIndex(imageIndex);
		return getFileInfo().getWidth();
	}

	@Override
	public BufferedImage read(final int imageIndex, final ImageReadParam param)
		throws IOException
	{
		checkImageIndex(imageIndex);
		return readBitmap(imageIndex, param);
	}

	@Override
	public IIOMetadata getImageMetadata(final int imageIndex)
		throws IOException
	{
		checkImageIndex(imageIndex);
		return new GFLIIOMetadata(getFileInfo());
	}

	@Override
	public String getFormatName()
		throws IOException
	{
		// Reports the file info's description text, which may be null, not its formatName.
		return getFileInfo().getDescription();
	}

	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(final int imageIndex)
		throws IOException
	{
		checkImageIndex(imageIndex);

		final List<ImageTypeSpecifier> formats = new ArrayList<ImageTypeSpecifier>();
		final ImageInputStream stream = getImageInputStream();
		stream.mark();
		try
		{
			// The full image is decoded just to find its type; the mark and reset around it let a
			// later read start from the same stream position.
			formats.add(ImageTypeSpecifier.createFromRenderedImage(read(imageIndex)));
		}
		finally
		{
			stream.reset();
		}
		return formats.iterator();
	}

	private void checkImageIndex(final int imageIndex)
	{
		// Only index 0 is accepted, which matches getNumImages always returning 1, whatever
		// numberOfImages the file info holds.
		if (imageIndex != 0)
		{
			throw new IndexOutOfBoundsException("Invalid image index: " + imageIndex);
		}
	}

	@Override
	public void setInput(final Object input, final boolean seekForwardOnly, final boolean ignoreMetadata)
	{
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		// Drops the header cached for the previous input so the next query reads the new one.
		fileInfo = null;
	}

	@Override
	public int getNumImages(final boolean allowSearch)
		throws IOException
	{
		return 1;
	}

	@Override
	public IIOMetadata getStreamMetadata()
		throws IOException
	{
		return null;
	}

	private BufferedImage readBitmap(final int imageIndex, final ImageReadParam param)
		throws IOException
	{
		try
		{
			processImageStarted(imageIndex);

			// With no param or no render size set, both targets are -1, meaning unscaled; a render
			// size of 200x100 asks the library to scale to 200 by 100.
			final Dimension targetSize = param != null ? param.getSourceRenderSize() : null;
			final int targetWidth = targetSize != null ? targetSize.width : -1;
			final int targetHeight = targetSize != null ? targetSize.height : -1;

			// Unlike getFileInfo, this read has no mark and reset, so the stream is left wherever
			// the decode stops.
			final BufferedImage bitmap = GFLImageIO.read(getImageInputStream(), targetWidth, targetHeight);

			processImageComplete();

			if (logger.isLoggable(Level.FINEST))
			{
				logger.log(Level.FINEST, "Read bitmap of " + getInput() + " using " + getClass().getName());
			}

			return bitmap;
		}
		catch (final GFLException e)
		{
			// The GFLException is kept as the cause, so callers see only an IOException;
			// processImageComplete is not called on this path.
			throw new IIOException(e.getMessage(), e);
		}
	}

	private GFLFileInfo getFileInfo()
		throws IOException
	{
		try
		{
			// The cache is cleared when the input changes.
			if (fileInfo == null)
			{
				final ImageInputStream stream = getImageInputStream();
				stream.mark();
				try
				{
					fileInfo = GFLImageIO.readFileInfo(stream);
				}
				finally
				{
					stream.reset();
				}
			}
			return fileInfo;
		}
		catch (final GFLException e)
		{
			throw new IIOException(e.getMessage(), e);
		}
	}

	private ImageInputStream getImageInputStream()
	{
		final Object source = getInput();
		// Throws IllegalStateException before setInput and IllegalArgumentException for any input
		// that is not an ImageInputStream.
		if (source == null)
		{
			throw new IllegalStateException("Call setInput first");
		}
		else if (source instanceof ImageInputStream)
		{
			return (ImageInputStream) source;
		}
		else
		{
			throw new IllegalArgumentException("Can handle source " + source + " type: " + source.getClass().getName());
		}
	}

}
