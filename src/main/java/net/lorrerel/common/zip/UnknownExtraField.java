package net.lorrerel.common.zip;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import net.lorrerel.common.ToStringHelper;

/**
 * This class represents the generic extra field. This class is mainly used
 * to store the unformatted data of unknown extra fields.
 */
public class UnknownExtraField implements ZipExtraField {

    /**
     * Only id and payload are kept, and format writes the payload back unchanged, so unknown
     * fields survive a round trip.
     */
    private short id;
    private byte[] payload;

    public short getId() {
        return id;
    }

    public byte[] getPayload(){
        // The copy keeps callers from altering the stored bytes; this class defines no equals, so
        // two instances with the same bytes are not equal.
        return payload.clone();
    }

    public int getLength() throws IOException {
        return payload.length;
    }

    public void format(ImageOutputStream out) throws IOException {
        out.write(payload);
    }

    public void init(ImageInputStream in, short id, int length) throws IOException {
        // The payload takes exactly the declared length; a negative length throws here.
        this.payload = new byte[length];
        this.id = id;
        in.readFully(payload);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .appendHex("id", id)
            .toString();
    }
}
