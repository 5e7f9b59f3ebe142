/*
 * Serializes extra fields into one little-endian byte block: for each field, in the collection's
 * iteration order, a two-byte id, a two-byte length, then the field's own bytes.
 */
package net.lorrerel.common.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Formats a collection of zip extra fields to their byte format.
 */
public class ZipExtraFormat {

    public byte[] format(Collection<? extends ZipExtraField> fields) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bout);
        out.setByteOrder(ZipEntryUtilities.EXTRA_FIELD_BYTE_ORDER);
        for (ZipExtraField field : fields){
            out.writeShort(field.getId());
            // getLength must equal the bytes format writes. For example, a timestamp field with
            // one date reports 5, for its flags byte plus one 4-byte time.
            out.writeShort(field.getLength());
            field.format(out);
        }
        out.close();
        bout.close();
        return bout.toByteArray();
    }
}
