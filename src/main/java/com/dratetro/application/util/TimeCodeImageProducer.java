/*
 * Command-line tool that writes a numbered series of PNG test frames, one per timecode frame, into
 * a subfolder per resolution option. main parses the folder, the option, a barcode flag and a
 * duration in milliseconds, and createImages dispatches to createPal (25 fps from zero) or
 * createNTSC (29.97 drop-frame from one hour), which turn the duration into a frame count at
 * 384x288. createSerie then walks the frames and reuses one BufferedImage, which createImage
 * repaints each time. Each frame gets a black background, a pie, colour swatches and the timecode
 * text, plus an optional binary frame-number bar across the top.
 */
package com.dratetro.application.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

/**
 * This producer creates a serie of image file based on timecode.
 * The resolution and frame rate is adjustable.
 */
public class TimeCodeImageProducer {

  private static Logger LOG = Logger.getLogger(TimeCodeImageProducer.class.getName());

  /**
   * Resolution option.
   */
  static enum ResolultionOption {
    pal,
    ntsc,
    /**
     * Choosing all renders every other option in turn, each into its own subfolder of the given
     * root.
     */
    all
  }

  public static void main(final String[] args) {
    // Expects exactly four arguments: folder, option name, barcode flag and duration in
    // milliseconds. Any other count prints usage and exits with status 1.
    if (args.length != 4) {
      System.out.println("Please enter a parent folder and resolution. Supported Resolutions:");
      for(final ResolultionOption option : ResolultionOption.values()) {
        System.out.println(option.toString());
      }
      System.out.println("And if \"true\" to encode the timecode into the image or \"false\" to do not");
      System.out.println("And time in ms");
      System.out.println("Example: \\home\\ pal true 36000");
      System.out.println("or \\home\\ pal false 36000");
      System.exit(1);
    }
    ResolultionOption option = null;
    // Boolean.valueOf yields true only for the text true, ignoring case, so any other flag value
    // means no barcode.
    final boolean encodeTimeCode = Boolean.valueOf(args[2]).booleanValue();
    try {
      // Enum lookup is exact and case-sensitive, so PAL fails here and exits with status 1.
      option = ResolultionOption.valueOf(args[1]);
    } catch (IllegalArgumentException  ex) {
      System.out.println("Not supported resolution: " + args[1]);
      System.exit(1);
    }
    try {
      final File root = new File(args[0]);
      // An existing plain file is rejected; a missing path is created with its parents before any
      // images are written.
      if (root.exists() && !root.isDirectory()) {
        System.out.println("Path must be a directory.");
        System.exit(1);
      } else {
        root.mkdirs();
      }
      final int frameLength = Integer.valueOf(args[3]).intValue();
      createImages(option, root, frameLength, encodeTimeCode);
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);

  }

  private static void createImages(final ResolultionOption option,  File root, final int frameLength, final boolean encode) throws IOException {
    LOG.info("Create Image serie for: " + option.toString() + " format: " + option + " Timecode will encoded: " + encode );
    // For pal or ntsc this appends the option name as a subfolder. For all the root stays
    // unchanged, so the recursive calls below each add their own subfolder, giving root/pal and
    // root/ntsc.
    root = folderFor(root, option);
    switch (option) {
    case ntsc:
      createNTSC(root, frameLength, encode);
      break;
    case pal:
      createPal(root, frameLength, encode);
      break;
    case all:
      for(final ResolultionOption subOption : ResolultionOption.values()) {
        if (subOption != ResolultionOption.all) {
          createImages(subOption, root, frameLength, encode);
        }
      }
      break;
    default:
      System.out.println("Not supported resolution: " + option.toString());
      System.exit(1);
      System.out.println("Create Image serie for: " + option.toString() + " ... finished");
      break;
    }
  }

  private static File folderFor(File root, final ResolultionOption option) throws IOException {
    if (option != ResolultionOption.all) {
      root = new File(root, option.toString());
      root.mkdirs();
      return root;
    } else {
      return root;
    }
  }

  @SuppressWarnings("unused")
  private static void createFullHD(final File root, int frames, final boolean encode) throws IOException {
    final TimeCode timeCode = TimeCode.valueOf(50.000F, true, TimeUnit.valueOf(TimeUnit.MILLIS_TO_NANOS));
    frames = TimeCode.valueOf(timeCode.getFps(), timeCode.isDropFrame(), TimeUnit.valueOf(frames)).toFrames();
    final TimeCodeImageProducer prodcuer = new TimeCodeImageProducer(1920, 1080, encode);
    prodcuer.createSerie(root, timeCode, frames);
  }

  @SuppressWarnings("unused")
  private static void createHD(final File root, int frames, final boolean encode) throws IOException {
    final TimeCode timeCode = TimeCode.valueOf(50.000F, true, 0);
    frames = TimeCode.valueOf(timeCode.getFps(), timeCode.isDropFrame(), TimeUnit.valueOf(frames)).toFrames();
    final TimeCodeImageProducer prodcuer = new TimeCodeImageProducer(1280, 720, encode);
    prodcuer.createSerie(root, timeCode, frames);
  }

  private static void createNTSC(final File root, final int frames, final boolean encode) throws IOException {
    // NTSC starts at one hour and, like PAL, converts the duration argument from milliseconds
    // into a frame count.
    final TimeCode timeCode = TimeCode.valueOf(29.97F, true, oneHour());
    final int frameCount = TimeCode.valueOf(timeCode.getFps(), timeCode.isDropFrame(), TimeUnit.fromMilliseconds(frames)).toFrames();
    final TimeCodeImageProducer prodcuer = new TimeCodeImageProducer(384, 288, encode);
    prodcuer.createSerie(root, timeCode, frameCount);
  }

  private static TimeUnit oneHour() {
    // Multiplies the library's millisecond and second conversion factors by 60 twice, giving the
    // value one hour takes for TimeUnit.valueOf.
    return TimeUnit.valueOf(TimeUnit.MILLIS_TO_NANOS * TimeUnit.SECONDS_TO_MILLIS * 60L * 60L);
  }

  private static void createPal(final File root, int frames, final boolean encode) throws IOException {
    // PAL starts at timecode zero without drop-frame, so its file names begin at 0.
    final TimeCode timeCode = TimeCode.valueOf(25.000F, false, 0);
    // Converts the duration argument (milliseconds, as the usage text says) into a frame count at
    // 25 fps: 36000 becomes 900 frames.
    frames = TimeCode.valueOf(timeCode.getFps(), timeCode.isDropFrame(), TimeUnit.fromMilliseconds(frames)).toFrames();
    final TimeCodeImageProducer prodcuer = new TimeCodeImageProducer(384, 288, encode);
    prodcuer.createSerie(root, timeCode, frames);
  }

  /**
   * Five swatch colours shared by every instance; drawColor indexes them by frame modulo 5 and
   * also paints all of them as a fixed palette.
   */
  private static Color[] colors;

  static {
    final Color[] list = new Color[] {Color.RED, Color.GREEN, Color.ORANGE, Color.BLUE, Color.WHITE};
    colors = list;
  }

  private final int width;
  private final int height;
  private final boolean encode;

  /**
   * Constructs a new {@code TimeCodeImageProducer} instance.
   * @param width       the image width
   * @param height      the image height
   * @param encode      {@code true} if the encode should embed a binary code into the
   * image on the top of the image.
   */
  public TimeCodeImageProducer(final int width, final int height, final boolean encode) {
    super();
    // Both dimensions must be positive, because they size new images and the background fill in
    // createImage.
    if (width <= 0) {
      throw new IllegalArgumentException("width must be > 0");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("height must be > 0");
    }
    this.width = width;
    this.height = height;
    this.encode = encode;
  }

  /**
   * Renders a timecode image.
   * @param timeCode    the timecode, which gets renderd as image.
   * @param reuse       optional {@link BufferedImage} instance, which gets reused.
   * @return the rendered image
   */
  public BufferedImage createImage(final TimeCode timeCode, final BufferedImage reuse) {
    // When an image is reused it is assumed to match width and height, since only that area is
    // cleared below.
    final BufferedImage bi = reuse == null ? new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB) : reuse;
    final Graphics2D g = bi.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.BLACK);
    // Clearing to black first matters when an image is reused; otherwise the previous frame's pie,
    // swatch and text would remain visible.
    g.fillRect(0, 0, this.width, this.height);
    drawFramePie(timeCode, g, this.width, this.height);
    drawColor(timeCode, g);
    drawTimeCode(g, this.width, this.height, timeCode);
    // The barcode is drawn last so its 100-pixel band covers the top of the frame. It carries the
    // absolute frame count from toFrames, not the frame field used by the pie and swatch.
    if (this.encode) {
      final BufferedImage image = BarcodeImageUtil.toImage(bi.getWidth(), 100, timeCode.toFrames());
      g.drawImage(image, null, 0, 0);
    }
    g.dispose();
    return bi;
  }

  private void drawColor(final TimeCode timeCode, final Graphics2D g) {
    // The large swatch cycles through the five colours with the frame field, so frame 7 picks
    // index 2, orange. A viewer can spot a dropped or repeated frame by the colour sequence.
    final Color color = colors[timeCode.toDetails().getFrames() % 5];
    g.setColor(color);
    g.fillRect(2, this.height - 52, 50, 50);
    int x=60;
    // Palette squares are 20 pixels wide and placed every 22 pixels from x=60: 60, 82, 104, 126
    // and 148, along the bottom edge.
    for(final Color aColor : colors) {
      g.setColor(aColor);
      g.fillRect(x, this.height - 22, 20, 20);
      x += 22;
    }
  }

  /**
   * Creates an image serie.
   * The naming of the file is formated by the {@link DecimalFormat}.
   * The target folder gets created if missing.
   * @param root      the root folder to place the serie
   * @param baseTimeCode the base timecode, from which the first timecode of the
   * serie.
   * @param frameLength     the length of the image serie. The first image of
   * this serie is named by the frame number of the base timecode.
   * @throws IOException
   */
  public void createSerie(final File root, final TimeCode baseTimeCode, final int frameLength) throws IOException {
    if (root == null) {
      throw new NullPointerException("root");
    }
    if (baseTimeCode == null) {
      throw new NullPointerException("baseTimeCode");
    }
    // Zero or negative lengths are rejected before any folder is created or any image is written.
    if (frameLength <= 0) {
      throw new IllegalArgumentException("frameLength must be > 0");
    }
    LOG.info("Create Image serie for " + frameLength + " frames. End time code: " + baseTimeCode.newInstance(frameLength));
    root.mkdirs();
    final DecimalFormat format = createFormat(frameLength);
    TimeCode timeCode = baseTimeCode;
    BufferedImage bi=null;
    // Loop indices are absolute frame numbers, so file names continue from the base timecode
    // rather than starting at zero.
    final int endFrame =  frameLength + timeCode.toFrames();
    for(int i=timeCode.toFrames(); i<endFrame; i++) {
      // Passing the previous image back in reuses one buffer for the whole series instead of
      // allocating one per frame.
      bi = createImage(timeCode, bi);
      saveImage(bi, root, format, i, frameLength-1);
      // The timecode for the next iteration is rebuilt from its absolute frame number instead of
      // being incremented.
      timeCode = timeCode.newInstance(i+1);
    }
  }

  private void saveImage(final BufferedImage bi, final File root, final DecimalFormat format, final int current, final int total) throws IOException {
    // File names are the zero-padded frame number plus .png, for example 000.png up to 899.png for
    // a 900-frame PAL series.
    final File file = new File(root, format.format(current)  +".png");
    ImageIONoLeak.write(bi, "png", file);
    LOG.info("Image created (" + current + ":" + total + "): " + file);
  }

  private static void drawFramePie(final TimeCode timeCode, final Graphics2D g, final int width, final int height) {
    final int pieWidth = 100;
    final int pieHeight = 100;
    final float factor = 360f / timeCode.getFps();
    // The extent is negative, so the arc sweeps clockwise by 360/fps degrees per frame: at 25 fps
    // frame 5 gives -72 degrees. Frame 0 would be an empty arc, so it is drawn as a full circle
    // instead.
    double extend = -1 * timeCode.toDetails().getFrames() * factor;
    extend = extend == 0 ? 360 : extend;
    g.setColor(Color.WHITE);
    // The outline circle and the pie share one 100x100 box, inset 2 pixels from the bottom-right
    // corner.
    final Ellipse2D ellipse = new Ellipse2D.Double(width - pieWidth - 2, height - pieHeight - 2, pieWidth, pieHeight);
    final Arc2D arc = new Arc2D.Double(width - pieWidth - 2, height - pieHeight - 2, pieWidth, pieWidth, 0, extend, Arc2D.PIE);
    g.draw(ellipse);
    g.fill(arc);
  }

  private static DecimalFormat createFormat(final int max) {
    final StringBuffer buffer = new StringBuffer(max);
    // Adds one zero per division by 10 while the value stays above 10, then one more. 900 gives
    // 000 and 100 gives 00. The pattern is only a minimum width, and larger numbers print in full.
    for (int i=max; i>10; i/=10) {
      buffer.append("0");
    }
    buffer.append("0");
    return new DecimalFormat(buffer.toString());
  }

  private static void drawTimeCode(final Graphics2D g, final int width, final int height, final TimeCode tc) {
    g.setFont(g.getFont().deriveFont(30.0F));
    String strTC = tc.toString();
    FontMetrics fm = g.getFontMetrics();
    int i=10;
    // Grows the font in 5-point steps from 10 while the text still fits the image width. If the
    // 30-point text is already too wide, the loop is skipped.
    while (fm.stringWidth(strTC) < width) {
      fm = g.getFontMetrics(g.getFont().deriveFont(Float.valueOf(i)));
      final int stringWidth = fm.stringWidth(strTC);
      if (stringWidth > width) {
        break;
      } else {
        g.setFont(g.getFont().deriveFont(Float.valueOf(i)));
        i+=5;
      }
    }
    // Steps back 5 points from the last size that fit, leaving a margin at the edges.
    g.setFont(g.getFont().deriveFont(g.getFont().getSize() - 5.0F));
    final int stringWidth = fm.stringWidth(strTC);
    final int stringHeight = fm.getHeight();

    final int x = width/2 - stringWidth/2;
    // Adds the text height to half of it so the baseline sits low enough for the text to appear
    // roughly centred vertically.
    final int y = height/2 - stringHeight/2  + stringHeight;
    g.setColor(Color.LIGHT_GRAY);
    g.drawString(tc.toString(), x, y);

  }
}
