package com.dratetro.application.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import net.lorrerel.common.ImageUtilities;

/**
 * Provides util methods to render a number as binary into the metadata
 * line of an eventually image.
 */
public class BarcodeImageUtil {

  /**
   * Bars are drawn only in this top band; pixels below it stay black in the returned image.
   */
  private static final int barcodeHeight = 100;

  private static final Color ONE = Color.WHITE;
  private static final Color ZERO = Color.BLACK;

  private BarcodeImageUtil() {
    throw new AssertionError();
  }

  /**
   * 24 bits, so frame numbers are padded to 24 digits; larger values produce longer strings and
   * skew bar widths.
   */
  private static final int maximalValue = 0xFFFFFF;

  /**
   * Creates an image with binar code
   * @param width     the image width
   * @param height    the image height
   * @param frameNumber   the frame number, which gets rendered into
   * the image
   * @return the image
   */
  public static BufferedImage toImage(final int width, final int height, final int frameNumber)  {
    final String binar = toBinar(frameNumber);
    final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = image.createGraphics();
    double x = 0;
    // Each bit gets an equal share of the width: 384 pixels over 24 bits gives 16 pixels per bar.
    final double barLength = width / (double) binar.length();
    for(final char c : binar.toCharArray()) {
      if (c == '0') {
        g.setColor(ZERO);
      } else if (c == '1') {
        g.setColor(ONE);
      } else {
        throw new AssertionError("Illegal code");
      }
      g.fill(new Rectangle2D.Double(x, 0, barLength, barcodeHeight));
      x+= barLength;
    }
    g.dispose();
    return image;
  }

  /**
   * Decodes a binary value from an image.
   * @param rimage    the image
   * @return the decoded value.
   */
  public static int fromImage(final RenderedImage rimage) {
    final BufferedImage image = ImageUtilities.convertRenderedImageToBufferedImage(rimage);
    // Decoding assumes exactly 24 bars, matching toBinar's padding, and samples only row 0.
    final double barLength = image.getWidth() / (double) toBinar(0).length();
    final StringBuffer code = new StringBuffer(maximalValue);
    // Each bar is sampled once, at its centre, so non-integer bar widths yield exactly one
    // sample per bit.
    for (int i = 0; i < toBinar(0).length(); i++) {
      final int x = (int) ((i + 0.5) * barLength);
      final int rgb = image.getRGB(x, 0);
      // Only exact white or black pixels count; any other colour, such as from scaling or
      // compression, is silently skipped.
      if  (ONE.getRGB() == rgb)  {
        code.append("1");
      } else if (ZERO.getRGB() == rgb) {
        code.append("0");
      }
    }

    final String binaryValue = code.toString();
    // Throws NumberFormatException if no pixel matched, since the string is then empty.
    return Integer.valueOf(binaryValue, 2).intValue();
  }

  private static String toBinar(final int value) {
    // Target width is the bit length of the maximal value, 24.
    final int max = Integer.toBinaryString(maximalValue).length();
    String binar = Integer.toBinaryString(value);
    if (binar.length() < max) {
      final int add = max - binar.length();
      for (int i=0; i<add; i++) {
        binar = "0"+binar;
      }
    }
    assert binar.length() == max;
    return binar;
  }
}
