/*
 * Tests for TimeCodeImageProducer. One group checks a series of PNG images written into a folder:
 * one image per frame, named after the frame number, with that number encoded so BarcodeImageUtil
 * reads it back. Another checks the colour square at (10, 250), which follows the frame's place
 * within its second. The command-line entry point runs in a separate JVM, where a duration in
 * milliseconds becomes PAL or NTSC frames, and wrong arguments give exit code 1 and a usage text.
 * The last group checks that empty sizes and empty series are rejected. JUnit creates the
 * temporary folder before each test and deletes it afterwards.
 */
package com.dratetro.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.lorrerel.wghelpers.timecode.TimeCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeCodeImageProducerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void serieHasOneImagePerFrameNamedAndEncodedWithItsFrameNumber() throws Exception {
    File root = new File(tmp.getRoot(), "pal");
    // The series starts at frame 10 at 25 fps without drop frame and holds 3 images, so the
    // expected names are 10.png, 11.png and 12.png.
    new TimeCodeImageProducer(384, 288, true).createSerie(root, TimeCode.valueOf(25f, false, 10), 3);

    String[] names = root.list();
    // File.list gives no order, so the names are sorted before the list is compared.
    Arrays.sort(names);
    assertEquals(Arrays.asList("10.png", "11.png", "12.png"), Arrays.asList(names));
    for (int frame = 10; frame <= 12; frame++) {
      BufferedImage image = ImageIO.read(new File(root, frame + ".png"));
      assertEquals(384, image.getWidth());
      assertEquals(288, image.getHeight());
      // The decoded barcode must equal the frame number taken from the file name.
      assertEquals(frame, BarcodeImageUtil.fromImage(image));
    }
  }

  @Test
  public void colourSquareCyclesWithTheFrameWithinTheSecond() {
    TimeCodeImageProducer producer = new TimeCodeImageProducer(384, 288, false);
    // With a null image, createImage makes a new one. Frame 0 paints red at the sampled point, and
    // frame 1 paints green.
    assertEquals(Color.RED.getRGB(), producer.createImage(TimeCode.valueOf(25f, false, 0), null).getRGB(10, 250));
    assertEquals(Color.GREEN.getRGB(), producer.createImage(TimeCode.valueOf(25f, false, 1), null).getRGB(10, 250));
    // frame 26 is frame 1 of the second second
    BufferedImage reused = producer.createImage(TimeCode.valueOf(25f, false, 0), null);
    // When an image is passed in, createImage draws into it and returns that same object. 26 = 25
    // + 1, so frame 26 paints green over the red of frame 0.
    assertTrue(reused == producer.createImage(TimeCode.valueOf(25f, false, 26), reused));
    assertEquals(Color.GREEN.getRGB(), reused.getRGB(10, 250));
  }

  @Test
  public void mainWritesTheDurationInMillisecondsAsPalFramesAndPrintsUsageOnWrongArguments() throws Exception {
    File root = tmp.getRoot();
    // The arguments are the output root, the standard, a flag and the duration in milliseconds.
    // 200 × 25 / 1000 = 5 frames, written to the "pal" subfolder as 0.png to 4.png.
    assertEquals(0, runMain(root.getPath(), "pal", "true", "200").exitValue());
    String[] names = new File(root, "pal").list();
    Arrays.sort(names);
    // 200 ms at 25 fps
    assertEquals(Arrays.asList("0.png", "1.png", "2.png", "3.png", "4.png"), Arrays.asList(names));

    // Only two arguments are given. The usage text must arrive on standard output, because runMain
    // discards standard error.
    Process wrong = runMain(root.getPath(), "pal");
    assertEquals(1, wrong.exitValue());
    assertTrue(new String(wrong.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Example: "));
  }

  @Test
  public void mainWritesTheDurationInMillisecondsAsNtscFrames() throws Exception {
    File root = tmp.getRoot();
    assertEquals(0, runMain(root.getPath(), "ntsc", "false", "1000").exitValue());
    // 1000 ms at 29.97 fps: 29 whole frames
    assertEquals(29, new File(root, "ntsc").list().length);
  }

  /**
   * Starts the producer's main method in a new JVM of the running Java home, in headless mode, and
   * blocks until it exits.
   */
  private static Process runMain(String... args) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Five fixed entries come before the arguments: the java binary, the headless flag, -cp, the
    // class path and the main class name.
    String[] command = new String[args.length + 5];
    command[0] = java;
    command[1] = "-Djava.awt.headless=true";
    command[2] = "-cp";
    // under Maven the class path of the JVM is a single manifest jar; the real one is in this property
    command[3] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    command[4] = TimeCodeImageProducer.class.getName();
    System.arraycopy(args, 0, command, 5, args.length);
    Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // Waiting for the exit means callers can read exitValue without an
    // IllegalThreadStateException.
    process.waitFor();
    return process;
  }

  @Test(expected = IllegalArgumentException.class)
  public void rejectsEmptyImage() {
    // A width of 0 is rejected in the constructor.
    new TimeCodeImageProducer(0, 288, false);
  }

  @Test(expected = IllegalArgumentException.class)
  public void rejectsEmptySerie() throws Exception {
    // A count of 0 frames is rejected before any file is written.
    new TimeCodeImageProducer(384, 288, false).createSerie(tmp.getRoot(), TimeCode.valueOf(25f, false, 0), 0);
  }
}
