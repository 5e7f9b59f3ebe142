/*
 * Stores a four-character HFS type code as a big-endian int and converts between it and a
 * URL-encoded string. The string constructor decodes, packs each character's low byte into four
 * bytes and joins them with bytesToInt; toString splits the int back into four characters and
 * URL-encodes them.
 */
package net.lorrerel.platform.metadata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HfsType {

    private final int type;

    public HfsType(String type) {
        String decoded;
        try {
            // UTF-8 support is required on every Java platform, so this catch should not run.
            decoded = URLDecoder.decode(type, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
        // Length is checked after decoding, so "a%20bc" counts as four characters.
        if (decoded.length() > 4)
            throw new IllegalArgumentException("Invalid type string: " + type);
        // Shorter codes leave trailing zero bytes: "ab" becomes 0x61, 0x62, 0, 0, that is
        // 0x61620000.
        byte data[] = new byte[4];
        for (int i = 0; i < decoded.length(); i++) {
            // Characters above 0xFF keep only their low eight bits.
            data[i] = (byte) (((int) decoded.charAt(i)) & 0xff);
        }
        this.type = bytesToInt(data);
    }

    public HfsType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return ((HfsType) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public String toString() {
        char data[] = new char[4];
        data[0] = (char) ((type >> 24) & 0xff);
        data[1] = (char) ((type >> 16) & 0xff);
        data[2] = (char) ((type >> 8) & 0xff);
        data[3] = (char) ((type >> 0) & 0xff);

        // Zero bytes stay as NUL characters, which URLEncoder writes as "%00", so 0x61620000
        // prints as "ab%00%00" and decodes back to the same int.
        String unencoded = new String(data);
        try {
            return URLEncoder.encode(unencoded, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new Error("Assertion failure");
        }
    }

    /**
     * First byte lands in the top eight bits; masking with 0xff stops negative bytes from
     * sign-extending over the bits already placed.
     */
    private static int bytesToInt(byte data[]) {
        int result = 0;
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                result <<= 8;
            }
            result |= data[i] & 0xff;
        }
        return result;
    }

    public int toInteger() {
        return type;
    }
}
