/*
 * Lets Image I/O recognise Deko streams and create DkoImageReader instances for them.
 * canDecodeInput probes the header through DkoImageReader.Header.canDecodeInput between mark and
 * reset, so a successful probe leaves the stream where it began, while register installs the
 * provider in the default registry.
 */
package net.lorrerel.common.imageio.dko;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * ImageReaderSpi for Avid Deko files.
 */
public class DkoImageReaderSpi extends ImageReaderSpi {

    private static final Logger LOG = Logger.getLogger(DkoImageReaderSpi.class.getName());
    
    public DkoImageReaderSpi() {
        // Declares ImageInputStream as the only input type, standard image metadata support and no
        // stream metadata, consistent with the reader returning null stream metadata.
        super(
            "Avid Technology Inc.",         // vendorName
            "1.0",                          // version
    
            new String[] {"Deko"},          // names
            new String[] {"dko"},           // suffixes,
            new String[] {"image/x-deko"},  // MIMETypes
            DkoImageReader.class.getName(), // readerClassName
    
            STANDARD_INPUT_TYPE,            // inputTypes
    
            null,                           // writerSpiNames
            false,                          // supportsStandardStreamMetadataFormat
            null,                           // nativeStreamMetadataFormatName
            null,                           // nativeStreamMetadataFormatClassName
            null,                           // extraStreamMetadataFormatNames
            null,                           // extraStreamMetadataFormatClassNames
    
            true,                           // supportsStandardImageMetadataFormat,
            null,                           // nativeImageMetadataFormatName
            null,                           // nativeImageMetadataFormatClassName
            null,                           // extraImageMetadataFormatNames
            null                            // extraImageMetadataFormatClassNames
       );
    }
    
    public static void register() {
        // Adds a new provider instance to the JVM-wide default registry, so ImageIO lookups by
        // name, suffix or MIME type can find it.
        IIORegistry.getDefaultInstance().registerServiceProvider(new DkoImageReaderSpi());
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (source instanceof ImageInputStream) {
            ImageInputStream in = (ImageInputStream) source;
            // Marking before the probe lets reset return the stream to its starting position,
            // whatever the probe consumed.
            in.mark();
            boolean canDecode;
            try {
                canDecode = DkoImageReader.Header.canDecodeInput(in);
            } catch (EOFException ioe) {
                LOG.log(Level.FINE, "Failed to read Deko header", ioe);
                canDecode = false;
            }
            in.reset();
            
            return canDecode;
        } else {
            throw new IllegalArgumentException("Can handle source " + source + " type: " + source.getClass().getName());
        }
    }
    
    @Override
    public ImageReader createReaderInstance(final Object extension) throws IOException {
        // The extension object is ignored.
        return new DkoImageReader(this);
    }

    @Override
    public String getDescription(final Locale locale) {
        return "Avid Deko ImageIO Service Provider";
    }

}
