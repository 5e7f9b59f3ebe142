package net.lorrerel.common.imageio.gfl;

import java.util.Hashtable;

import net.lorrerel.common.ToStringHelper;

/**
 * File information returned by the GFL.
 */
public class GFLFileInfo
{
	public static final String PROPERTY_WIDTH = "width";
	public static final String PROPERTY_HEIGHT = "height";
	public static final String PROPERTY_FORMAT_NAME = "formatName";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_X_DPI = "xdpi";
	public static final String PROPERTY_Y_DPI = "ydpi";
	public static final String PROPERTY_BITS_PER_COMPONENT = "bitsPerComponent";
	public static final String PROPERTY_COMPONENTS_PER_PIXEL = "componentsPerPixel";
	public static final String PROPERTY_NUMBER_OF_IMAGES = "numberOfImages";
	public static final String PROPERTY_FILE_SIZE = "fileSize";
	public static final String PROPERTY_COMPRESSION_DESCRIPTION = "compressionDescription";

	private int width;
	private int height;
	private String formatName;
	private String description;
	/**
	 * Resolution is stored as a short, so values above 32767 do not fit.
	 */
	private short xdpi;
	private short ydpi;
	private short bitsPerComponent;
	private short componentsPerPixel;
	private int numberOfImages;
	private long fileSize;
	/**
	 * colorModel, compression and the offsets are printed by toString but not added to
	 * toHashtable.
	 */
	private short colorModel;
	private short compression;
	private String compressionDescription;
	private int xOffset;
	private int yOffset;

	/**
	 * @return width of the file
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @return height of the file
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * @return formatName of the file, or <code>null</code>
	 */
	public String getFormatName()
	{
		return formatName;
	}

	/**
	 * @return description of the file, or <code>null</code>
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return image's resolution in dpi (in the x axis)
	 */
	public short getXdpi()
	{
		return xdpi;
	}

	/**
	 * @return image's resolution in dpi (in the y axis)
	 */
	public short getYdpi()
	{
		return ydpi;
	}

	/**
	 * @return bits per component in the bitmap's color e.g. bits per R, G or B
	 */
	public short getBitsPerComponent()
	{
		return bitsPerComponent;
	}

	/**
	 * @return number of components per pixel of the file
	 */
	public short getComponentsPerPixel()
	{
		return componentsPerPixel;
	}

	/**
	 * @return number of images in the file
	 */
	public int getNumberOfImages()
	{
		return numberOfImages;
	}

	/**
	 * @return file's size
	 */
	public long getFileSize()
	{
		return fileSize;
	}

	/**
	 * @return compression description in string format, or <code>null</code>
	 */
	public String getCompressionDescription()
	{
		return compressionDescription;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper(this)
				.append("width", width)
				.append("height", height)
				.append("formatName", formatName)
				.append("description", description)
				.append("xdpi", xdpi)
				.append("ydpi", ydpi)
				.append("bitsPerComponent", bitsPerComponent)
				.append("componentsPerPixel", componentsPerPixel)
				.append("numberOfImages", numberOfImages)
				.append("fileSize", fileSize)
				.append("colorModel", colorModel)
				.append("compression", compression)
				.append("compressionDescription", compressionDescription)
				.append("xOffset", xOffset)
				.append("yOffset", yOffset)
				.toString();
	}

	/**
	 * Image properties for BufferedImage. A Hashtable cannot hold null values, so a null
	 * formatName, description or compressionDescription is left out.
	 */
	Hashtable<?, ?> toHashtable()
	{
		final Hashtable<String, Object> imageProperties = new Hashtable<>();
		imageProperties.put(PROPERTY_WIDTH, width);
		imageProperties.put(PROPERTY_HEIGHT, height);
		if (formatName != null)
			imageProperties.put(PROPERTY_FORMAT_NAME, formatName);
		if (description != null)
			imageProperties.put(PROPERTY_DESCRIPTION, description);
		imageProperties.put(PROPERTY_X_DPI, xdpi);
		imageProperties.put(PROPERTY_Y_DPI, ydpi);
		imageProperties.put(PROPERTY_BITS_PER_COMPONENT, bitsPerComponent);
		imageProperties.put(PROPERTY_COMPONENTS_PER_PIXEL, componentsPerPixel);
		imageProperties.put(PROPERTY_NUMBER_OF_IMAGES, numberOfImages);
		if (compressionDescription != null)
			imageProperties.put(PROPERTY_COMPRESSION_DESCRIPTION, compressionDescription);
		imageProperties.put(PROPERTY_FILE_SIZE, fileSize);

		return imageProperties;
	}
}
