/*
 * Holds a packet as a map from integer header ids to short, int, long or String values, and
 * converts it to and from bytes. On the wire a packet is a five-byte marker and a two-byte
 * version, then for each field an int id, a two-byte type tag and the value, ended by an int id of
 * 0. write emits fields in the map's iteration order. The stream constructor consumes the marker
 * and reads fields until the 0 id.
 */
package net.lorrerel.io.nxntp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class NxNTPPacket {

    /**
     * Wire tag for each value type; valueOf(short) maps a tag read from the stream back to its
     * constant and throws IllegalArgumentException for any other value.
     */
    private static enum Type {
        SHORT(3),
        INT(4),
        LONG(5),
        STRING(2);

        private final short serVal;

        Type(int serVal) {
            this.serVal = (short) serVal;
        }

        public short toShort() {
            return serVal;
        }

        public static Type valueOf(short serVal) {
            for (Type t : values()) {
                if (t.toShort() == serVal) {
                    return t;
                }
            }
            throw new IllegalArgumentException("Unknown type: " + serVal);
        }
    }


    /**
     * An id of 0 is the wire terminator, so a field stored under 0 would end parsing when read
     * back, leaving later fields unread on the stream.
     */
    private Map<Integer, Object> headerFields = new HashMap<Integer, Object>();

    public static final int HEADER_FIELD_PACKETID = 1;
    public static final int HEADER_FIELD_CONTENT_LENGTH = 4;


    /**
     * Written before every packet by writeMarker; readMarker consumes the same 5 + 2 bytes.
     */
    private static final byte[] NXNTP_MARKER = new byte[]{78, 88, 78, 84, 80};
    private static final byte[] NXNTP_VERSION = new byte[]{2, 0};

    public NxNTPPacket() {

    }

    public NxNTPPacket(long packetId) {
        setHeaderField(HEADER_FIELD_PACKETID, packetId);
    }

    public NxNTPPacket(InputStream is) throws IOException {
        final DataInputStream dis = new DataInputStream(is);

        readMarker(dis);

        // Parsing ends only on a 0 id; a stream that ends first makes readInt throw EOFException.
        // A repeated id keeps the value read last.
        for (; ;) {
            int headerId = dis.readInt();
            if (headerId == 0) {
                break;
            }

            // read typed value
            Object headerField = readObject(dis);

            // add header field
            headerFields.put(headerId, headerField);
        }

    }

    public Object getHeaderField(int id) {
        return headerFields.get(id);
    }


    public void setHeaderField(int id, String value) {
        headerFields.put(id, value);
    }

    public void setHeaderField(int id, short value) {
        headerFields.put(id, value);
    }

    public void setHeaderField(int id, int value) {
        headerFields.put(id, value);
    }

    public void setHeaderField(int id, long value) {
        headerFields.put(id, value);
    }

    /**
     * Returns 0 when no packet id is set. The cast requires a Long, so setting id 1 with an int
     * value, such as setHeaderField(1, 5), makes this throw ClassCastException.
     */
    public long getPacketId() {
        Long packetId = (Long) getHeaderField(HEADER_FIELD_PACKETID);
        if (packetId == null) {
            return 0L;
        } else {
            return packetId;
        }
    }

    /**
     * The marker goes straight to os and the fields go through a DataOutputStream over it; nothing
     * is flushed, so buffering callers must flush or close.
     */
    public void write(OutputStream os) throws IOException {

        writeMarker(os);

        final DataOutputStream dos = new DataOutputStream(os);

        for (Map.Entry<Integer, Object> e : headerFields.entrySet()) {
            Integer key = e.getKey();
            dos.writeInt(key);
            Object obj = e.getValue();
            if (obj instanceof Short) {
                // Each tag is written as a two-byte short whose high byte is zero; readObject
                // reads that byte as the reserved byte and the low byte as the type.
                dos.writeShort(Type.SHORT.toShort());
                dos.writeShort((Short) obj);

            } else if (obj instanceof Integer) {
                dos.writeShort(Type.INT.toShort());
                dos.writeInt((Integer) obj);

            } else if (obj instanceof Long) {
                dos.writeShort(Type.LONG.toShort());
                dos.writeLong((Long) obj);

            } else if (obj instanceof String) {
                String s = (String) obj;
                dos.writeShort(Type.STRING.toShort());
                // A string is written as tag, UTF-8 byte count, then bytes; for example, "héllo"
                // has 5 characters but a count of 6.
                byte[] data = s.getBytes("UTF-8");
                dos.writeInt(data.length);
                dos.write(data);
            }
        }

        // Terminator id; the reading loop stops here.
        dos.writeInt(0);
    }

    /**
     * Reads the tag byte by byte; at end of stream read() returns -1, which matches no tag, so
     * valueOf throws IllegalArgumentException.
     */
    private Object readObject(final DataInputStream is) throws IOException {
        // reserved
        is.read();

        // type
        final Type type = Type.valueOf((short) is.read());

        // content
        switch (type) {
            case STRING: {
                return readString(is);
            }

            case SHORT: {
                return readShort(is);
            }

            case INT: {
                return readInt(is);
            }

            case LONG: {
                return readLong(is);
            }

            default:
                throw new AssertionError("Unhandled type: " + type);
        }
    }

    /**
     * Reads exactly count bytes, in chunks of at most 8192, and throws EOFException if the stream
     * ends early. For example, a count of 20000 reads 8192 + 8192 + 3616 bytes, or more passes if
     * read() returns less.
     */
    private String readString(final DataInputStream is) throws IOException {
        int count = is.readInt();
        if (count < 0) {
            throw new IOException("Invalid string length: " + count);
        }
        // Caps the buffer so that a large declared length does not allocate that much memory
        // before any data arrives; a count of 0 gives an empty chunk and an empty string.
        final byte[] chunk = new byte[Math.min(count, 8192)];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = count;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return new String(buffer.toByteArray(), "UTF-8");
    }

    private Short readShort(final DataInputStream is) throws IOException {
        return is.readShort();
    }

    private Integer readInt(final DataInputStream is) throws IOException {
        return is.readInt();
    }

    private Long readLong(final DataInputStream is) throws IOException {
        return is.readLong();
    }

    /**
     * readFully throws EOFException if fewer than the seven marker and version bytes are
     * available.
     */
    private void readMarker(final DataInputStream is) throws IOException {
        final byte[] nxntpmarker = new byte[5];
        is.readFully(nxntpmarker);
        final byte[] nxntpversion = new byte[2];
        is.readFully(nxntpversion);
    }

    private void writeMarker(OutputStream os) throws IOException {
        os.write(NXNTP_MARKER, 0, NXNTP_MARKER.length);
        os.write(NXNTP_VERSION, 0, NXNTP_VERSION.length);
    }
}
