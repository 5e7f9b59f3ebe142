package net.lorrerel.common.imageio.gfl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.platform.PlatformManager;

/**
 * A ServiceProviderInterface to GFL.
 * <p/>
 * Do not call the constructor, use {@link #register(boolean)} instead.
 */
public class GFLIIOImageReaderSpi extends ImageReaderSpi
{
	/**
	 * The native library has to be loaded before the constructor calls the native methods.
	 */
	static
	{
		PlatformManager.loadLibraryFromResources("net/lorrerel/platform/lib", "gfljava");
	}

	private static final Logger logger = Logger.getLogger(GFLIIOImageReaderSpi.class.getName());

	/**
	 * Create a new service provider for GFL's ImageIO plug-ins.
	 * Do not call directly, use {@link #register(boolean)} instead!
	 */
	public GFLIIOImageReaderSpi()
	{
		super("Avid", native_getVersion(), native_getFormatNames(), native_getSuffixes(), null,
				GFLIIOImageReaderSpi.class.getName(), STANDARD_INPUT_TYPE,  // input types
				null,    // writer spi names
				false,   // standard stream metadata format
				null,    // native stream metadata format name
				null,    // native stream metadata format class name
				null,    // extra stream metadata format names
				null,    // extra stream metadata format class names
				true,    // standard image metadata format
				null,    // native image metadata format name
				null,    // native image metadata format class name
				null,    // extra image metadata format names
				null);   // extra image metadata format class names
	}

	/**
	 * Register a new instance of the service provider with the JVM.
	 *
	 * @param useAsDefault <code>true</code>, if this one should be used as default instead
	 * of the others
	 */
	public static GFLIIOImageReaderSpi register(final boolean useAsDefault)
	{
		final GFLIIOImageReaderSpi spi = new GFLIIOImageReaderSpi();

		logger.log(Level.FINE, "Registered GFL image reader. Using GFL library version {0}.", spi.getVersion());

		final Level formatInfoLevel = Level.FINEST;
		if (logger.isLoggable(formatInfoLevel))
		{
			logger.log(formatInfoLevel, "Formats supported by the GFL: " + Arrays.toString(spi.getFormatNames()));
			logger.log(formatInfoLevel, "Suffixes supported by the GFL: " + Arrays.toString(spi.getFileSuffixes()));
		}

		if (useAsDefault)
		{
			logger.log(Level.FINEST, "Setup GFL as default image reader (highest priority)");
			// The existing providers are listed before registering, so the new provider is not
			// ordered against itself.
			final List<ImageReaderSpi> imageReaders = ArrayUtilities.list(IIORegistry.getDefaultInstance().getServiceProviders(ImageReaderSpi.class, true));
			// Each pair ranks this provider above an existing reader, so ImageIO tries it first.
			IIORegistry.getDefaultInstance().registerServiceProvider(spi);
			for (ImageReaderSpi imageReader : imageReaders)
				IIORegistry.getDefaultInstance().setOrdering(ImageReaderSpi.class, spi, imageReader);
		}
		else
			IIORegistry.getDefaultInstance().registerServiceProvider(spi);

		return spi;
	}

	@Override
	public boolean canDecodeInput(final Object source)
		throws IOException
	{
		try
		{
			// Reads header information to test support; the stream is reset afterwards, so a later
			// read starts from the same place.
			getGFLFileInfo(source);
			return true;
		}
		catch (final GFLUnsupportedFormatException e)
		{
			// An unsupported format means "cannot decode"; any other GFL error is reported as an
			// IOException.
			return false;
		}
		catch (final GFLException e)
		{
			final IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * Return the FileInfo without decompressing the image.
	 *
	 * @param source type instance of {@link ImageInputStream}
	 * @return new FileInfo
	 * @throws IOException    Probably a read error on the stream.
	 * @throws GFLException   if the file contains no readable image information
	 * @throws IllegalArgumentException if source not <code>instanceof ImageInputStream</code>
	 */
	private static GFLFileInfo getGFLFileInfo(final Object source)
		throws IOException, GFLException
	{
		if (source instanceof ImageInputStream)
		{
			final ImageInputStream in = (ImageInputStream) source;

			// mark and reset must come in pairs so that probing leaves the stream where it was.
			in.mark();
			try
			{
				return GFLImageIO.readFileInfo(in);
			}
			finally
			{
				// restore the stream position, also when the format is not supported
				in.reset();
			}
		}
		else
		{
			// Throws NullPointerException instead when source is null.
			throw new IllegalArgumentException("Can handle source " + source + " type: " + source.getClass().getName());
		}
	}

	@Override
	public ImageReader createReaderInstance(final Object extension)
	{
		return new GFLIIOImageReader(this);
	}

	@Override
	public String getDescription(final Locale locale)
	{
		return "Avid GFL ImageIO ServiceProvider";
	}

	/**
	 * Return a list of supported format names.
	 *
	 * @return format names
	 */
	private static native String[] native_getFormatNames();

	/**
	 * Return a list of suffixes supported by the GFL.
	 *
	 * @return suffixes
	 */
	private static native String[] native_getSuffixes();

	/**
	 * Return a version of the GFL library used.
	 *
	 * @return library version
	 */
	private static native String native_getVersion();

}
