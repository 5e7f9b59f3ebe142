package net.lorrerel.common.imageio;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads and writes images like javax.imageio.ImageIO, but always disposes the readers and writers
 * and closes the streams it opens, also when no codec fits or reading fails.
 */
public final class ImageIONoLeak {
    private ImageIONoLeak() {
    }

    public static BufferedImage read(File file) throws IOException {
        // The stream opened here is closed whether reading succeeds, fails or finds no reader.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    public static BufferedImage read(URL url) throws IOException {
        InputStream in = new BufferedInputStream(url.openStream());
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    /** Reads an image from the stream, which stays open; null if no reader knows the format. */
    public static BufferedImage read(InputStream in) throws IOException {
        // Null means no ImageInputStream provider accepts the stream; this is reported as
        // ImageIO.read reports it.
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        if (iis == null) {
            throw new IIOException("Can't create an ImageInputStream!");
        }
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                // The finally block below still closes the image stream.
                return null;
            }
            // Only the first reader that claims the format is tried.
            ImageReader reader = readers.next();
            try {
                // Forward-only reading lets the reader drop data it has passed, and metadata is
                // ignored; only the first image (index 0) is read.
                reader.setInput(iis, true, true);
                return reader.read(0, reader.getDefaultReadParam());
            } finally {
                reader.dispose();
            }
        } finally {
            iis.close();
        }
    }

    /** Writes the image in the format to the file; false if no writer knows the format. */
    public static boolean write(RenderedImage image, String formatName, File file) throws IOException {
        // The format is checked before the file is opened, so an unknown format leaves no empty
        // file behind.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName);
        if (!writers.hasNext()) {
            return false;
        }
        ImageWriter writer = writers.next();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            try {
                writer.setOutput(ios);
                writer.write(image);
            } finally {
                // The image stream is closed before out, so what it still holds reaches out before
                // out is closed.
                ios.close();
            }
        } finally {
            // Disposed even when creating the stream or writing failed.
            writer.dispose();
            out.close();
        }
        return true;
    }
}
