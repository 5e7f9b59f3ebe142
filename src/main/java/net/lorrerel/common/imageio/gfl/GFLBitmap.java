/*
 * Holds a bitmap that the native read in GFLImageReader fills in, and turns it into the color
 * model and raster that GFLImageIO combines into a BufferedImage. The type field drives every
 * decision here: getColorModel picks a gray or palette IndexColorModel or a DirectColorModel,
 * isIntBuffer decides whether data is cast to int[] or byte[], and getBands returns the channel
 * masks for the packed raster. UNKNOWN, ARGB, CMYK and any other value make each of these three
 * methods throw AssertionError.
 */
package net.lorrerel.common.imageio.gfl;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import net.lorrerel.common.ToStringHelper;

/**
 * Contains image data written by the
 * native part of our program.
 */
class GFLBitmap
{
	/**
	 * Identity ramp where entry i holds i, so an 8-bit index maps to gray level i in red, green
	 * and blue alike; the BW and GREY models share it.
	 */
	private static final byte[] COLOR_MAP_GRAY = new byte[256];
	static
	{
		for (int i = 0; i < COLOR_MAP_GRAY.length; ++i)
			COLOR_MAP_GRAY[i] = (byte) i;
	}

	/**
	 * Type codes are single bit values, but every switch tests for equality, so a combined value
	 * such as RGB|RGBA falls to default and throws.
	 */
	public static final short BITMAP_TYPE_UNKNOWN = 0x00;
	public static final short BITMAP_TYPE_BW = 0x01;
	public static final short BITMAP_TYPE_GREY = 0x02;
	public static final short BITMAP_TYPE_COLORS = 0x04;
	public static final short BITMAP_TYPE_RGB = 0x10;
	public static final short BITMAP_TYPE_RGBA = 0x20;
	public static final short BITMAP_TYPE_BGR = 0x40;
	public static final short BITMAP_TYPE_ABGR = 0x80;
	public static final short BITMAP_TYPE_BGRA = 0x0100;
	public static final short BITMAP_TYPE_ARGB = 0x0200;

	/**
	 * Cyan, Magenta, Yellow, blacK
	 */
	public static final short BITMAP_TYPE_CMYK = 0x0400;

	/**
	 * Origin codes: bit 0x01 marks the right side and bit 0x02 the bottom, so BOTTOM_RIGHT is 0x01
	 * | 0x02 = 0x03.
	 */
	public static final short TOP_LEFT = 0;

	public static final short BOTTOM_LEFT = 0x02;

	public static final short TOP_RIGHT = 0x01;

	public static final short BOTTOM_RIGHT = 0x03;

	/**
	 * The type of bitmap, e.g. {@link #BITMAP_TYPE_BW black and white}.
	 */
	private short type;
	private short origin;
	private int width;
	private int height;
	/**
	 * Length of one row in bytes, including any padding; getRaster divides it by the array element
	 * size to get the scanline stride.
	 */
	private int bytesPerLine;
	private short linePadding;
	private short bitsPerComponent;
	private short componentsPerPixel;
	private int bytesPerPixel;
	private short xdpi;
	private short ydpi;
	/**
	 * Palette entry passed to IndexColorModel as the transparent pixel; only the COLORS type uses
	 * it.
	 */
	private short transparentIndex;
	private int colorsUsed;
	/**
	 * Used only for the COLORS type, where all three arrays must hold at least 256 entries,
	 * because the IndexColorModel reads 256 of each; if it is null, getColorModel throws
	 * NullPointerException for that type.
	 */
	private GFLColorMap colorMap;

	/**
	 * Contains the image data.
	 * Packed depending on {@link #type}.
	 */
	private Object data;

	/**
	 * Create an appropriate color model for this image.
	 *
	 * @return new color model
	 */
	public ColorModel getColorModel()
	{
		final ColorModel colorModel;
		switch (type)
		{
			case BITMAP_TYPE_BW:
				// Black-and-white data goes through the same 8-bit gray ramp, so each byte sample
				// is shown as that gray level.
				colorModel = new IndexColorModel(8, 256, COLOR_MAP_GRAY, COLOR_MAP_GRAY, COLOR_MAP_GRAY);
				break;

			case BITMAP_TYPE_GREY:
				colorModel = new IndexColorModel(8, 256, COLOR_MAP_GRAY, COLOR_MAP_GRAY, COLOR_MAP_GRAY);
				break;

			case BITMAP_TYPE_COLORS:
				// Palette image: one byte per pixel indexes the colorMap arrays.
				colorModel = new IndexColorModel(8, 256, colorMap.red, colorMap.green, colorMap.blue, transparentIndex);
				break;

			case BITMAP_TYPE_RGB:
			{
				final int red = 0x00ff0000;
				final int green = 0x0000ff00;
				final int blue = 0x000000ff;
				final int alpha = 0x00000000;
				// A zero alpha mask gives a model without alpha; for example, 0x00112233 reads as
				// red 0x11, green 0x22 and blue 0x33.
				colorModel = new DirectColorModel(24, red, green, blue, alpha);
				break;
			}

			case BITMAP_TYPE_RGBA:
			{
				final int red = 0xff000000;
				final int green = 0x00ff0000;
				final int blue = 0x0000ff00;
				final int alpha = 0x000000ff;
				// Red is in the top byte and alpha in the lowest byte, so 0x112233FF is opaque
				// with red 0x11.
				colorModel = new DirectColorModel(32, red, green, blue, alpha);
				break;
			}

			case BITMAP_TYPE_BGR:
			{
				final int red = 0x000000ff;
				final int green = 0x0000ff00;
				final int blue = 0x00ff0000;
				final int alpha = 0x00000000;
				// Same 24 bits as RGB, but the bytes are in reverse order: 0x00112233 reads as
				// blue 0x11 and red 0x33.
				colorModel = new DirectColorModel(24, red, green, blue, alpha);
				break;
			}

			case BITMAP_TYPE_ABGR:
			{
				final int red = 0x000000ff;
				final int green = 0x0000ff00;
				final int blue = 0x00ff0000;
				final int alpha = 0xff000000;
				// Alpha is in the top byte and red in the lowest byte.
				colorModel = new DirectColorModel(32, red, green, blue, alpha);
				break;
			}

			case BITMAP_TYPE_BGRA:
			{
				final int red = 0x0000ff00;
				final int green = 0x00ff0000;
				final int blue = 0xff000000;
				final int alpha = 0x000000ff;
				// From the top byte down: blue, green, red, then alpha in the lowest byte.
				colorModel = new DirectColorModel(32, red, green, blue, alpha);
				break;
			}

			case BITMAP_TYPE_UNKNOWN:
				// fall thru
			case BITMAP_TYPE_ARGB:
				// fall thru
			case BITMAP_TYPE_CMYK:
				// fall thru
			default:
				throw new AssertionError("Invalid image type: " + type);
		}

		return colorModel;
	}

	/**
	 * Check if the bitmap returned from the GFL is of type
	 * int or byte.
	 *
	 * @return <code>true</code>, if <code>int[]</code> is used
	 */
	private boolean isIntBuffer()
	{
		// The direct-color types store one int per pixel and the gray and palette types store one
		// byte per pixel; getRaster casts data on this basis, so a mismatch between type and the
		// array's class throws ClassCastException.
		switch (type)
		{
			case BITMAP_TYPE_RGB:
				//fall thru
			case BITMAP_TYPE_RGBA:
				//fall thru
			case BITMAP_TYPE_BGR:
				//fall thru
			case BITMAP_TYPE_ABGR:
				//fall thru
			case BITMAP_TYPE_BGRA:
				return true;
			case BITMAP_TYPE_BW:
				// fall thru
			case BITMAP_TYPE_GREY: // a grey scale image
				// fall thru
			case BITMAP_TYPE_COLORS:
				return false;
			case BITMAP_TYPE_UNKNOWN:
				// fall thru
			case BITMAP_TYPE_ARGB:
				// fall thru
			case BITMAP_TYPE_CMYK:
				// fall thru
			default:
				throw new AssertionError("Invalid image type: " + type);
		}
	}

	/**
	 * Creates a new array of bands.
	 *
	 * @return new array of bands
	 */
	private int[] getBands()
	{
		final int[] bands;
		switch (type)
		{
			// These masks must equal the ones in getColorModel and follow the red, green, blue,
			// alpha order, otherwise the BufferedImage constructor rejects the raster as
			// incompatible.
			case BITMAP_TYPE_RGB:
			{
				final int red = 0x00ff0000;
				final int green = 0x0000ff00;
				final int blue = 0x000000ff;
				bands = new int[]{red, green, blue};
				break;
			}

			case BITMAP_TYPE_RGBA:
			{
				final int red = 0xff000000;
				final int green = 0x00ff0000;
				final int blue = 0x0000ff00;
				final int alpha = 0x000000ff;
				bands = new int[]{red, green, blue, alpha};
				break;
			}

			case BITMAP_TYPE_BGR:
			{
				final int red = 0x000000ff;
				final int green = 0x0000ff00;
				final int blue = 0x00ff0000;
				bands = new int[]{red, green, blue};
				break;
			}

			case BITMAP_TYPE_ABGR:
			{
				final int red = 0x000000ff;
				final int green = 0x0000ff00;
				final int blue = 0x00ff0000;
				final int alpha = 0xff000000;
				bands = new int[]{red, green, blue, alpha};
				break;
			}

			case BITMAP_TYPE_BGRA:
			{
				final int red = 0x0000ff00;
				final int green = 0x00ff0000;
				final int blue = 0xff000000;
				final int alpha = 0x000000ff;
				bands = new int[]{red, green, blue, alpha};
				break;
			}

			case BITMAP_TYPE_BW:
				// fall thru
			case BITMAP_TYPE_GREY: // a grey scale image
				// fall thru
			case BITMAP_TYPE_COLORS:
				// A single band whose mask covers the whole byte, so each sample is the full gray
				// or palette index.
				bands = new int[]{0xff};
				break;
			case BITMAP_TYPE_UNKNOWN:
				// fall thru
			case BITMAP_TYPE_ARGB:
				// fall thru
			case BITMAP_TYPE_CMYK:
				// fall thru
			default:
				throw new AssertionError("Invalid image type: " + type);

		}

		return bands;
	}

	/**
	 * Wraps data directly in a DataBuffer, so the returned raster shares the array instead of
	 * copying it.
	 */
	public WritableRaster getRaster()
	{
		final int unitSize;
		final DataBuffer buffer;
		if (isIntBuffer())
		{
			// Bytes per array element: 4 for an int buffer, 1 for a byte buffer.
			unitSize = Integer.SIZE / 8;
			buffer = new DataBufferInt((int[]) data, ((int[]) data).length);
		}
		else
		{
			unitSize = Byte.SIZE / 8;
			buffer = new DataBufferByte((byte[]) data, ((byte[]) data).length);
		}

		// scanlineStride: number of elements between a given sample and the one
		// right below it
		final int scanlineStride = bytesPerLine / unitSize;

		// Example: a BGR image 100 pixels wide with bytesPerLine 400 gets a stride of 100 ints; a
		// byte image 101 wide with bytesPerLine 104 gets a stride of 104, so the 3 padding bytes
		// at the end of each row are skipped.
		return Raster.createPackedRaster(buffer, width, height, scanlineStride, getBands(), new Point(0, 0));
	}

	@Override
	public String toString()
	{
		// data must already be set; only its element type (int or byte) is shown, not the pixels.
		return new ToStringHelper(this)
				.append("type", type)
				.append("origin", origin)
				.append("width", width)
				.append("height", height)
				.append("bytesPerLine", bytesPerLine)
				.append("linePadding", linePadding)
				.append("bitsPerComponent", bitsPerComponent)
				.append("bytesPerPixel", bytesPerPixel)
				.append("xdpi", xdpi)
				.append("ydpi", ydpi)
				.append("colorsUsed", colorsUsed)
				.append("colorMap", colorMap)
				.append("data", data.getClass().getComponentType())
				.toString();
	}

}
