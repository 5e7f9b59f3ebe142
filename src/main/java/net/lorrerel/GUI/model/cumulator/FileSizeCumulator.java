/*
 * Adds two file sizes into a new FileSize, treating a null argument as zero bytes.
 */
package net.lorrerel.GUI.model.cumulator;

import net.lorrerel.GUI.model.attributes.FileSize;

/**
 * A <code>FileSizeCumulator</code> adds 2 filesizes resulting in
 * a new filesize.
 */
public class FileSizeCumulator implements Cumulator<FileSize> {

    /**
     * {@inheritDoc}
     */
    public FileSize cumulate(final FileSize value1, final FileSize value2)
    throws CumulateException {
        FileSize v1 = value1;
        FileSize v2 = value2;
        // Null counts as zero, so cumulating null with a 5-byte size yields 5 bytes.
        if (v1 == null) {
            v1 = new FileSize(0L);
        }
        if (v2 == null) {
            v2 = new FileSize(0L);
        }
        // The sum goes into a new FileSize, so neither argument object is returned.
        final long bytes = v1.toBytes() + v2.toBytes();
        return new FileSize(bytes);
    }
}
