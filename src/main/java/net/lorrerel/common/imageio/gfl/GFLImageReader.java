package net.lorrerel.common.imageio.gfl;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformManager;

/**
 * Provides low-level image reading using the GFL C library.
 */
class GFLImageReader
{

	static
	{
		// Loaded here as well, because this class can be used without the SPI through GFLImageIO.
		PlatformManager.loadLibraryFromResources("net/lorrerel/platform/lib", "gfljava");
	}

	private final ImageInputStream imageIn;
	private final int width;
	private final int height;

	public GFLImageReader(final ImageInputStream imageIn, final int width, final int height)
	{
		if (imageIn == null)
			throw new NullPointerException("imageIn");
		this.imageIn = imageIn;
		this.width = width;
		this.height = height;
	}

	/**
	 * Read the image (if <code>image</code> is not <code>null</code>) and/or its
	 * GFLFileInfo (if <code>fileInfo</code> is not <code>null</code>).
	 *
	 * @param image         here we'll receive the image from the GFL, or <code>null</code>
	 * @param fileInfo      GFL file information object or <code>null</code>
	 */
	public void readImage(final GFLBitmap image, final GFLFileInfo fileInfo)
		throws IOException, GFLException
	{
		// At least one output is required, otherwise the native call would do nothing useful.
		if (image == null && fileInfo == null)
			throw new IllegalArgumentException("both image and fileInfo are null");
		// The native code reads bytes from imageIn and fills the given objects in place.
		native_ReadImageStream(imageIn, image, fileInfo, width, height);
	}

	/**
	 * Read the image or fileInfo from the data-inputstream <code>imageIn</code>.
	 *
	 * @param imageInput    ImageInputStream to get bytes from
	 * @param image         GFL image to fill, or
	 *                      <code>null</code> if only the fileInfo is returned.
	 * @param fileInfo      GFL file information object or <code>null</code>
	 * @param targetWidth   target width of the image, or -1, if unscaled
	 * @param targetHeight  target height of the image, or -1, if unscaled
	 *
	 * @throws IOException  if there were any errors reading from this image InputStream
	 * @throws GFLException if the GFL has a problem reading the image
	 */
	private native void native_ReadImageStream(ImageInputStream imageInput, GFLBitmap image, GFLFileInfo fileInfo, int targetWidth, int targetHeight)
		throws IOException, GFLException;

	@Override
	public String toString()
	{
		return new ToStringHelper(this)
				.append("imageIn", imageIn)
				.append("width", width)
				.append("height", height)
				.toString();
	}
	
}
