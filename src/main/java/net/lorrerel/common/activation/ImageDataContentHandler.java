/*
 * Converts between byte streams and images for the activation framework. Reading decodes a data
 * source through ImageIONoLeak, and writing encodes a RenderedImage with the first ImageIO writer
 * registered for the requested MIME type. Only the image data flavor is offered.
 */
package net.lorrerel.common.activation;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.lorrerel.common.imageio.ImageIONoLeak;

/** A data content handler for images.
 * 
 */
class ImageDataContentHandler
    implements DataContentHandler {

    /** {@inheritDoc} */
    public Object getContent(DataSource dataSource)
        throws IOException {
        InputStream in = dataSource.getInputStream();
        try {
            return ImageIONoLeak.read(in);
        }
        finally {
            // The data source's stream is closed even when decoding throws.
            in.close();
        }
    }

    /** {@inheritDoc} */
    public Object getTransferData(DataFlavor dataFlavor, DataSource dataSource)
        throws UnsupportedFlavorException, IOException {
        if (dataFlavor.equals(DataFlavor.imageFlavor))
            return getContent(dataSource);
        throw new UnsupportedFlavorException(dataFlavor);
    }

    /** {@inheritDoc} */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    /** {@inheritDoc} */
    public void writeTo(Object obj, String mimeType, OutputStream outputStream)
        throws IOException {
        Iterator<ImageWriter> writers =
                ImageIO.getImageWritersByMIMEType(mimeType);
        // A MIME type with no writer fails here, before any bytes are written.
        if (! writers.hasNext())
            throw new IOException("Writing not supported for mime type " + mimeType);
        // When several writers exist, only the first one from ImageIO's iterator is used.
        ImageWriter writer = writers.next();
        try {
            MemoryCacheImageOutputStream iout =
                    new MemoryCacheImageOutputStream(outputStream);
            try {
                writer.setOutput(iout);
                // obj must be a RenderedImage, or this throws ClassCastException.
                writer.write((RenderedImage) obj);
            }
            finally {
                // Closing the cache stream flushes its buffered bytes to outputStream without
                // closing that stream. The writer is then disposed in the outer finally, even on
                // failure.
                iout.close();
            }
        }
        finally {
            writer.dispose();
        }
    }

}
