package net.lorrerel.common.zip;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Interface for the fields that can be contained in a ZipEntry.
 */
public interface ZipExtraField {

    /**
     * Return the ID of the extra field.
     * @return the id of the extra field. 
     */
    short getId();

    /**
     * Returns the length of the extra field.
     * @return the length of this extra field when it is written in formatted form to bytes.
     */
    int getLength() throws IOException;

    /**
     * Write formatted data to the provided data.
     * @param out the stream to which this extra field is written. The stream makes sure
     * that byte order is set to little endian
     */
    void format(ImageOutputStream out) throws IOException;

    /**
     * Initialize this field from a marshalled form.
     * @param in A stream positioned at the first byte of data.
     * @param length the length of this field's data (without the id and length-info).
     */
    void init(ImageInputStream in, short id, int length) throws IOException;
}
