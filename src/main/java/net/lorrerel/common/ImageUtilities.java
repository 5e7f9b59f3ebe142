package net.lorrerel.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helper methods for converting and scaling images and icons.
 */
public class ImageUtilities {
  private static final Logger LOG = Logger.getLogger( ImageUtilities.class.getName() );

  /**
   * Utility class
   */
  private ImageUtilities() {}

  /**
   * Converts an Icon instance into a RenderedImage instance.
   *
   * @param icon the icon to be converted
   * @return the RenderedImage instance representing the same icon
   * @throws InterruptedException is the image is not fully loaded and the construction is interrupted
   */
  public static RenderedImage fromIcom( Icon icon ) throws InterruptedException {
    // A null icon fails here by name, so the failure does not show up later inside getIconWidth.
    if( icon == null ) throw new NullPointerException( "icon" );

    // An ImageIcon already wraps an Image, so its pixels are grabbed directly instead of being
    // painted onto a new canvas.
    if( icon instanceof ImageIcon )
      return convertImageToBufferedImage( ((ImageIcon)icon).getImage() );

    return toImage( icon, icon.getIconWidth(), icon.getIconHeight() );
  }

  /**
   * Converts a generic Icon instance into a BufferedImage instance with the given dimensions.
   * <p/>
   * The icon is painted centered on a transparent image of the given size; it is not scaled, so if the given
   * dimensions are smaller than the icon's dimensions, the icon is clipped.
   *
   * @param icon   the icon to be converted
   * @param width  the width of the resulting image
   * @param height the height of the resulting image
   * @return the BufferedImage instance representing the same icon
   */
  private static BufferedImage toImage( Icon icon, int width, int height ) {
    // These offsets centre the icon. They go negative when the canvas is smaller than the icon,
    // and the icon is then clipped equally on both sides.
    final int x = width - icon.getIconWidth();
    final int y = height - icon.getIconHeight();

    final BufferedImage img = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    Graphics2D g = img.createGraphics();

    // A fully transparent background is set before clearRect, because clearRect fills with the
    // background colour rather than leaving the new pixels untouched.
    g.setBackground( new Color( 0, 0, 0, 0 ) );
    g.clearRect( 0, 0, width, height );
    // A null component is passed, so paintIcon must not depend on one.
    icon.paintIcon( null, g, x / 2, y / 2 );
    g.dispose();

    return img;
  }

  /**
   * Wraps an Image in an ImageIcon, constructing new icons until one reports that it is no longer
   * LOADING.
   */
  public static Icon toIcon( Image image ) {
    // forced use of ImageIcon
    // the icon is recreated while the image is still loading; if a retry was needed,
    // the current thread's interrupt flag is set afterwards
    boolean interrupted = false;

    while( true ) {
      ImageIcon icon = new ImageIcon( image );
      if( (icon.getImageLoadStatus() & MediaTracker.LOADING) == 0 ) {
        if( interrupted )
          Thread.currentThread().interrupt();

        return icon;
      }

      // Marks that a retry happened, so the interrupt flag is raised once a finished icon is
      // returned.
      interrupted = true;
    }
  }

  /**
   * Scales the given image keeping the aspect ratio, but filling the background if required.
   *
   * @param image           The image to be scaled
   * @param requestedWidth  The required image width
   * @param requestedHeight The required image height
   * @param scaleUp         When false, prevents the given image from being enlarged, to maintain the ratio.
   * @return An image with the given dimensions, with the original image maintaing its aspect ratio, filling any blank
   * space with black color.
   */
  public static BufferedImage scaleAndKeepRatioWithFill( RenderedImage image,
                                                         int requestedWidth,
                                                         int requestedHeight,
                                                         boolean scaleUp ) {
    BufferedImage img;
    if( image instanceof BufferedImage ) {
      img = (BufferedImage)image;
    } else {
      img = convertRenderedImageToBufferedImage( image );
    }

    // When the size already matches, the same instance comes back, not a copy, so callers may
    // share it.
    if( img.getWidth() == requestedWidth && img.getHeight() == requestedHeight )
      return img;

    int width, height;
    // The ratio comes from the longer side only. For example, 400x100 into 200x200 gives ratio 2
    // and a 200x50 image placed at y=75. A very wide target can still make the shorter side
    // overflow and be clipped.
    if( img.getWidth() > img. getHeight() ) {
      float ratio = ((float)img.getWidth() / requestedWidth);
      // With scaleUp false the ratio is clamped to 1, so a small image is centred at its own size
      // on the black fill.
      if( !scaleUp && ratio < 1 )
        ratio = 1;
      width = Math.round( img.getWidth() / ratio );
      height = Math.round( img.getHeight() / ratio );
    } else {
      float ratio = ((float)img.getHeight() / requestedHeight);
      if( !scaleUp && ratio < 1 )
        ratio = 1;
      width = Math.round( img.getWidth() / ratio );
      height = Math.round( img.getHeight() / ratio );
    }

    // Centring offsets. They are negative when the scaled image exceeds the request, which clips
    // it evenly on both sides.
    int x = (requestedWidth - width) / 2;
    int y = (requestedHeight - height) / 2;

    // Transparency follows the source, but the black fill below still makes the padding opaque.
    BufferedImage tmp = createCompatibleImage( img, requestedWidth, requestedHeight );
    final Graphics2D g2 = tmp.createGraphics();
    g2.setColor( Color.BLACK );
    g2.setRenderingHints( getDefaultScalingRenderingHints() );
    g2.fillRect( 0, 0, requestedWidth, requestedHeight );
    g2.drawImage( img, x, y, width, height, null );
    g2.dispose();

    return tmp;
  }

  /**
   * Same as the four-argument version with scaleUp true, so small images are enlarged.
   */
  public static BufferedImage scaleAndKeepRatioWithFill( RenderedImage image, int requestedWidth, int requestedHeight ) {
    return scaleAndKeepRatioWithFill( image, requestedWidth, requestedHeight, true );
  }

  /**
   * Scales down the given image to fit the requested canvas, keeping the aspect ratio.
   *
   * @param image           The image to be scaled
   * @param requestedWidth  The required image width
   * @param requestedHeight The required image height
   * @return An image with the given dimensions, with the original image maintaing its aspect ratio.
   */
  public static BufferedImage scaleDownAndKeepRatio( RenderedImage image, int requestedWidth, int requestedHeight ) {
    if( image == null )
      throw new NullPointerException( "image" );

    BufferedImage img;
    if( image instanceof BufferedImage ) {
      img = (BufferedImage)image;
    } else {
      img = convertRenderedImageToBufferedImage( image );
    }

    // Images already within bounds come back unchanged, and possibly as the same instance.
    if( img.getWidth() <= requestedWidth && img.getHeight() <= requestedHeight )
      return img;

    float x_ratio = 1, y_ratio = 1;

    // Only axes that exceed the bound get a ratio, and the larger one wins so that both sides fit.
    // For example, 800x300 into 400x200 gives ratios 2 and 1.5, so the result is 400x150.
    if( img.getWidth() > requestedWidth )
      x_ratio = ((Integer)img.getWidth()).floatValue() / ((Integer)requestedWidth).floatValue();
    if( img.getHeight() > requestedHeight )
      y_ratio = ((Integer)img.getHeight()).floatValue() / ((Integer)requestedHeight).floatValue();

    float ratio = x_ratio > y_ratio ? x_ratio : y_ratio;
    int width = Math.round( img.getWidth() / ratio );
    int height = Math.round( img.getHeight() / ratio );

    // The result takes the scaled size, not the requested canvas, so it is never padded out.
    BufferedImage tmp = createCompatibleImage( img, width, height );
    final Graphics2D g2 = tmp.createGraphics();
    g2.setColor( Color.BLACK );
    g2.setRenderingHints( getDefaultScalingRenderingHints() );
    g2.fillRect( 0, 0, requestedWidth, requestedHeight );
    g2.drawImage( img, 0, 0, width, height, null );
    g2.dispose();

    return tmp;
  }

  /**
   * Get a BufferedImage that is scaled with the specified width and height.
   *
   * @param image to resize
   * @param width to be set
   * @param height to be set
   * @return BufferedImage
   */
  public static BufferedImage getScaledBufferedImage( BufferedImage image, int width, int height ) {
    // A request of 0x0 returns the input unchanged. A single zero dimension still reaches
    // BufferedImage, which rejects it.
    if( width == 0 && height == 0 ) {
      return image;
    } else if( width < 0 ) {
      throw new IllegalArgumentException( "width < 0" );
    } else if( height < 0 ) {
      throw new IllegalArgumentException( "height < 0" );
    }
    // The new image is opaque RGB when the source is opaque, and ARGB otherwise, so alpha is kept.
    BufferedImage tempImage = createCompatibleImage( image, width, height );
    Graphics2D g = (Graphics2D)tempImage.getGraphics();
    g.setRenderingHints( ImageUtilities.getDefaultScalingRenderingHints() );
    g.drawImage( image, 0, 0, width, height, null );
    g.dispose();

    return tempImage;
  }

  /**
   * Picks RGB or ARGB from the source colour model's transparency, so scaled copies do not gain or
   * lose alpha.
   */
  private static BufferedImage createCompatibleImage( RenderedImage source, int width, int height ) {
    int type = source.getColorModel().getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    return new BufferedImage( width, height, type );
  }

  /**
   * Get a RenderedImage that is scaled.
   *
   * @param image  Image to be scaled down.
   * @param width  Width
   * @param height Height
   * @return Scaled image
   */
  public static RenderedImage getScaledRenderedImage( RenderedImage image, int width, int height ) {
    if( width < 0 ) {
      throw new IllegalArgumentException( "width < 0" );
    } else if( height < 0 ) {
      throw new IllegalArgumentException( "height < 0" );
    }

    BufferedImage tempImage = createCompatibleImage( image, width, height );

    // Scale factors come from double division, so non-uniform stretching is allowed. A zero width
    // or height still fails when the BufferedImage is created.
    double scaleX = (double)width / image.getWidth();
    double scaleY = (double)height / image.getHeight();
    AffineTransform at = AffineTransform.getScaleInstance( scaleX, scaleY );

    Graphics2D g = (Graphics2D)tempImage.getGraphics();
    g.setRenderingHints( ImageUtilities.getDefaultScalingRenderingHints() );
    g.drawRenderedImage( image, at );
    g.dispose();

    return tempImage;
  }

  /**
   * Get the default scaling algorithm from the configuration.
   * <p/>
   * Applications using net.lorrerel.common can set the "net.lorrerel.GUI.ImageScaling.Algorithm" property to modify
   * the scaling algorithm to one of the values below:
   * <ul>
   * <li>SCALE_AREA_AVERAGING</li>
   * <li>SCALE_DEFAULT</li>
   * <li>SCALE_FAST</li>
   * <li>SCALE_REPLICATE</li>
   * <li>SCALE_SMOOTH</li>
   * </ul>
   * <p/>
   * Default: SCALE_SMOOTH
   * <p/>
   * The resolved value is stored in the configuration and reused on later calls.
   *
   * @return algorithm
   */
  public static int getDefaultScalingAlgorithm() {
    // The resolved integer is cached under this key, and -1 means nothing is cached yet. Changing
    // the name property after the first call has no effect unless this key is cleared.
    final String IMAGE_SCALE_INT = "net.lorrerel.common.ImageScaling.intValue";
    final int SCALE_SMOOTH = java.awt.Image.SCALE_SMOOTH;

    int scale = Configuration.getInstance().getInt( IMAGE_SCALE_INT, -1 );
    if( scale != -1 ) {
      return scale;
    }

    // Names are matched case-sensitively against the Image.SCALE_* constant names.
    Map<String, Integer> algorithms = new MapBuilder<String, Integer>()
      .put( "SCALE_DEFAULT", java.awt.Image.SCALE_DEFAULT )
      .put( "SCALE_FAST", java.awt.Image.SCALE_FAST )
      .put( "SCALE_SMOOTH", java.awt.Image.SCALE_SMOOTH )
      .put( "SCALE_REPLICATE", java.awt.Image.SCALE_REPLICATE )
      .put( "SCALE_AREA_AVERAGING", java.awt.Image.SCALE_AREA_AVERAGING )
      .create();

    // Unknown or missing names fall back to SCALE_SMOOTH. The choice is stored either way, so the
    // warning is logged only once.
    scale = SCALE_SMOOTH;
    String scaling = Configuration.getInstance().getString( "net.lorrerel.GUI.ImageScaling.Algorithm" );
    if( scaling != null ) {
      Integer algorithm = algorithms.get( scaling );
      if( algorithm != null ) {
        scale = algorithm;
        LOG.log( Level.FINE, "Using scaling algorithm {0}", scaling );
      } else {
        LOG.log( Level.WARNING, "Invalid scaling algorithm {0}. Using default.", scaling );
      }
    } else {
      LOG.log( Level.FINE, "Using default scaling algorithm" );
    }

    Configuration.getInstance().put( IMAGE_SCALE_INT, scale );

    return scale;
  }

  public static RenderingHints getDefaultScalingRenderingHints() {
    // The bit test treats SMOOTH and AREA_AVERAGING as quality modes that use bilinear
    // interpolation. All other values use nearest neighbour.
    if( (getDefaultScalingAlgorithm() & (java.awt.Image.SCALE_SMOOTH | java.awt.Image.SCALE_AREA_AVERAGING)) != 0 ) {
      RenderingHints renderingHints = new RenderingHints( null );
      renderingHints.put( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
      renderingHints.put( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
      return renderingHints;
    } else {
      return new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
    }
  }

  /**
   * @param image to be converted
   * @return BufferedImage
   * @throws InterruptedException when interrupted
   */
  public static BufferedImage convertImageToBufferedImage( Image image ) throws InterruptedException {
    if( image == null )
      throw new NullPointerException( "image" );

    // A width and height of -1 grab the whole image. grabPixels blocks until the pixels are
    // loaded, which is why InterruptedException can surface.
    PixelGrabber grab = new PixelGrabber( image, 0, 0, -1, -1, false );
    grab.grabPixels();
    if( (grab.getStatus() & ImageObserver.ERROR) != 0 ) {
      throw new IllegalArgumentException( CommonsLocalization.getInstance().getString( "net.lorrerel.common.ImageUtilites.convertImageToBufferedImage.errorMessage" ) );
    }
    int width = grab.getWidth();
    int height = grab.getHeight();
    // The raster is built from the grabber's own colour model, so the pixel array layout matches
    // it.
    WritableRaster raster = grab.getColorModel().createCompatibleWritableRaster( width, height );
    raster.setDataElements( 0, 0, width, height, grab.getPixels() );
    return new BufferedImage( grab.getColorModel(), raster, false, new Hashtable() );
  }

  /**
   * Copies any RenderedImage into a BufferedImage of the same size and transparency, with an
   * identity transform.
   */
  public static BufferedImage convertRenderedImageToBufferedImage( RenderedImage image ) {
    BufferedImage buffer = createCompatibleImage( image, image.getWidth(), image.getHeight() );
    Graphics2D g = (Graphics2D)buffer.getGraphics();
    g.drawRenderedImage( image, new AffineTransform() );
    g.dispose();

    return buffer;
  }

  /**
   * Read the image using a scaler.
   *
   * @param in     ImageInputStream.
   * @param width  Maximum width.  Note, if the original image is smaller, this this will be ignored.
   * @param height Maximum height.  Note, if the original image is smaller, this this will be ignored.
   * @return BufferedImage read and scaled using the image reader.  Returns null if an image reader can
   * not be found.
   * @throws IOException of reading the image fails.
   */
  public static BufferedImage readImageScaled( ImageInputStream in, int width, int height ) throws IOException {
    if( width <= 0 ) {
      throw new IllegalArgumentException( "width <= 0" );
    }

    if( height <= 0 ) {
      throw new IllegalArgumentException( "height <= 0" );
    }

    // Only the first reader that claims the stream is used. No reader gives null, not an
    // exception.
    Iterator<ImageReader> readers = javax.imageio.ImageIO.getImageReaders( in );
    if( readers.hasNext() ) {
      ImageReader reader = readers.next();
      try {
        reader.setInput( in );
        int sourceWidth = reader.getWidth( 0 );
        int sourceHeight = reader.getHeight( 0 );

        Dimension targetSize;
        // Images within the bounds keep their source size and are never enlarged.
        if( sourceWidth <= width && sourceHeight <= height ) {
          targetSize = new Dimension( sourceWidth, sourceHeight );
        } else {
          targetSize = getScaledSize( sourceWidth, sourceHeight, width, height );
        }

        ImageReadParam param = reader.getDefaultReadParam();
        // When the reader can render at a size, it scales while decoding. Otherwise the full image
        // is decoded and then scaled afterwards.
        if (param.canSetSourceRenderSize()) {
          param.setSourceRenderSize( targetSize );
        }

        BufferedImage image = reader.read( 0, param );
        if (!param.canSetSourceRenderSize()) {
          image = getScaledBufferedImage( image, targetSize.width, targetSize.height );
        }
  
        return image;
       } finally {
        // The reader is disposed on every path. The stream itself is left for the caller to close.
        reader.dispose();
      }
    } else {
      return null;
    }
  }

  /**
   * Fits the original into width x height while keeping the aspect ratio. For example, 1000x500
   * into 300x300 gives aspect 0.5, xh=600 and yv=150, so the result is 300x150.
   */
  static Dimension getScaledSize( int originalWidth, int originalHeight, int width, int height ) {
    double aspectRatio = (double)originalHeight / (double)originalWidth;

    int xh = (int)((double)height / aspectRatio);
    int yv = (int)((double)width * aspectRatio);

    if( xh < width ) {
      return createImageDimension( xh, height );
    } else {
      return createImageDimension( width, yv );
    }
  }

  /**
   * Each side is clamped to at least 1, so extreme aspect ratios never yield a zero-sized image.
   */
  private static Dimension createImageDimension( int w, int h ) {
    return new Dimension( Math.max( w, 1 ), Math.max( h, 1 ) );
  }
}
