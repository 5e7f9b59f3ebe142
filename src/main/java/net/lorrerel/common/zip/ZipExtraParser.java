/*
 * Reads the extra data of a zip entry back into field objects, the inverse of ZipExtraFormat. It
 * walks id/length headers until the data runs out, builds the registered class for known ids and
 * an UnknownExtraField for the rest, and lets each field consume its own length.
 */
package net.lorrerel.common.zip;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.stream.ImageInputStream;

import net.lorrerel.common.MapBuilder;

/**
 * Parses Zip Entities to extra fields.
 */
public class ZipExtraParser {

    /**
     * Maps IDs of known entries to the corresponding class.
     */
    @SuppressWarnings("unchecked")
    private final Map<Short, Class<? extends ZipExtraField>> ENTRY_TYPES = new MapBuilder<Short, Class<? extends ZipExtraField>>()
                .put(AsiExtraField.ID, AsiExtraField.class)
                .put(ExtendedTimestampExtraField.ID, ExtendedTimestampExtraField.class)
                .create();

    /**
     * Parses the extra data of the zip entry.
     * @param extraData the data.
     * @return parsed extra fields.
     */
    public List<ZipExtraField> parse(byte[] extraData) throws IOException {
        ImageInputStream in = ZipEntryUtilities.createInputStream(extraData);
        List<ZipExtraField> result = new ArrayList<ZipExtraField>();

        short id;
        // Running out of data before an id ends the loop; running out in the middle of a field
        // instead propagates an EOFException from that field's init.
        while ((id = nextShort(in)) != -1){
            int length = in.readShort();
            Class<? extends ZipExtraField> type = ENTRY_TYPES.get(id);
            if (type == null){
                type = UnknownExtraField.class;
            }
            try {
                // Each mapped class and UnknownExtraField has a no-argument constructor reachable
                // from this package, which is why reflection failures are treated as impossible.
                ZipExtraField extraField = type.newInstance();
                extraField.init(in, id, length);
                result.add(extraField);
            } catch (InstantiationException e){
                throw new AssertionError(e);
            } catch (IllegalAccessException e){
                throw new AssertionError(e);
            }
        }
        in.close();
        return result;
    }

    private short nextShort(ImageInputStream in) throws IOException {
        try {
            return in.readShort();
        } catch (EOFException ex){
            return -1;
        }
    }
}
