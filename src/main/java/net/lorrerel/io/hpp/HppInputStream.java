/*
 * Reads values from a DataInputStream in the HPP layout: each value starts with a two-byte tag,
 * with the main type in the low byte and the sub-type in the high byte, followed by its payload.
 * Typed reads call checkType to consume and verify the tag before reading the payload. readObject
 * instead lets a serializer from the HppRegistry do the read, peeking at the tag with mark and
 * reset when it must choose by wire type. Strings arrive as an int byte count plus UTF-8 bytes,
 * decoded through per-instance buffers reused across calls.
 */
package net.lorrerel.io.hpp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.common.Configuration;

/**
 * Read a command list from a DataInputStream according to the HPP specification.
 */
public class HppInputStream extends InputStream {
    /**
     * Byte capacity of the reused string buffer, from Configuration with a default of 80; strings
     * with a larger byte count get a fresh buffer.
     */
    private final static int DEFAULT_BUFFER_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.connection.HPPCommandListReader.defaultBufferSize", 80);
    
    private final DataInputStream in;
    private final CharsetDecoder utf8Decoder;
    
    private final CharBuffer defaultCharBuffer;
    private final ByteBuffer defaultByteBuffer;
    
    private final HppRegistry registry;
    
    public HppInputStream(DataInputStream in, HppRegistry registry) {
        if (in == null) {
            throw new NullPointerException("in");
        }
        if (registry == null) {
            throw new NullPointerException("registry");
        }
        this.utf8Decoder = Charset.forName("UTF-8").newDecoder();
        // The char buffer is this size times the decoder's maximum chars per byte, so decoding a
        // full byte buffer cannot overflow it.
        int charSize = (int) (DEFAULT_BUFFER_SIZE * utf8Decoder.maxCharsPerByte());
        this.defaultByteBuffer = ByteBuffer.wrap(new byte[DEFAULT_BUFFER_SIZE]);
        this.defaultCharBuffer = CharBuffer.wrap(new char[charSize]);
        this.in = in;
        this.registry = registry;
    }
    
    /**
     * These InputStream methods pass straight to the wrapped stream and never read or check tags,
     * so the caller must keep the stream aligned with typed reads.
     */
    @Override
    public int read() throws IOException {
        return this.in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.in.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return this.in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return this.in.available();
    }

    @Override
    public void close() throws IOException {
        this.in.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        this.in.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        this.in.reset();
    }

    @Override
    public boolean markSupported() {
        return this.in.markSupported();
    }

    /**
     * The main type is the low byte of a tag; for 0x0102 it gives 0x02, TYPE_STRING.
     */
    public static short getType(short type) {
        return (short) (type & 0xFF);
    }
    
    /**
     * The sub-type is the high byte; for 0x0102 it gives 0x01, STRING_TYPE_URL. Masking before the
     * shift drops the sign extension of negative shorts.
     */
    public static short getSubType(short type) {
        return (short) ((type & 0xFF00) >> 8);
    }
    
    /**
     * Read the header from the stream. Will check for correct magic and version.
     * @throws IOException
     */
    public void readHeader() throws IOException {
        short magic = this.in.readShort();

        if (magic != HppTokens.MAGIC) {
            throw new HppFormatException(CommonsLocalization.getInstance().formatMessage("net.lorrerel.JXDK.connection.hpp.HPPCommandListReader.magicInvalid", Integer.toHexString(magic)));
        }
        
        short version = this.in.readShort();
        if (version != HppTokens.VERSION_1_0) {
            throw new HppFormatException(CommonsLocalization.getInstance().formatMessage("net.lorrerel.JXDK.connection.hpp.HPPCommandListReader.versionInvalid", Integer.toHexString(version)));
        }
    }
    
    /**
     * The typed readers require the exact main type with sub-type zero before reading the
     * big-endian payload.
     */
    public final short readShort() throws IOException {
        checkType(HppTokens.TYPE_SHORT);
        return this.in.readShort();
    }

    public final int readInt() throws IOException {
        checkType(HppTokens.TYPE_INT);
        return this.in.readInt();
    }
    
    public final long readLong() throws IOException {
        checkType(HppTokens.TYPE_LONG);
        return this.in.readLong();
    }
    
    /**
     * URL and path strings share the string layout but carry their own sub-type, so readString
     * rejects them and each rejects the other.
     */
    public final String readURL() throws IOException {
        checkType(HppTokens.TYPE_STRING, HppTokens.STRING_TYPE_URL);
        return readStringData();
    }

    public final String readFile() throws IOException {
        checkType(HppTokens.TYPE_STRING, HppTokens.STRING_TYPE_PATH);
        return readStringData();
    }
    
    public final String readString() throws IOException {
        checkType(HppTokens.TYPE_STRING);
        return readStringData();
    }

    public byte[] readBinaryData() throws IOException {
        checkType(HppTokens.TYPE_BINARY);

        int length = this.in.readInt();
        return readBytes(length);
    }

    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new HppFormatException("Invalid length: " + length);
        }
        // Reading in chunks of at most 8192 bytes lets memory grow only as bytes arrive, rather
        // than allocating the claimed length at once; 20000 bytes come as 8192, 8192 and 3616.
        // Zero length gives an empty array, and readFully throws EOFException if the stream ends
        // early.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            this.in.readFully(chunk, 0, n);
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }
    
    private String readStringData() throws IOException {
        int count = this.in.readInt();
        // An empty string returns before the sign check and leaves the shared buffers untouched;
        // writeUTF8 writes a bare zero count for it.
        if (count == 0) {
            return "";
        }
        if (count < 0) {
            throw new HppFormatException("Invalid string length: " + count);
        }
        
        ByteBuffer buffer;
        if (count > defaultByteBuffer.capacity()) {
            buffer = ByteBuffer.wrap(readBytes(count));
        } else {
            buffer = defaultByteBuffer;
            // rewind resets the position, and limit(count) hides bytes left over from a longer
            // earlier string, so the decoder sees exactly count bytes.
            buffer.rewind();
            this.in.readFully(buffer.array(), 0, count);
            buffer.limit(count);
        }
        
        return convertUTF8(buffer);
    }
    
    /**
     * With a concrete expected type the serializer is chosen by Java class. With Object.class, or
     * when no serializer handles the class, it is chosen by the tag on the wire.
     */
    public <T> T readObject(Class<T> expectedType) throws IOException {
        HppSerializer<?> serializer = null;
        if (expectedType != Object.class) {
            serializer = registry.getSerializer(expectedType);
        }
        if (serializer == null) {
            // If we don't have a serializer yet, we have to obtain the type of the incoming object.
            
            in.mark(4);
            short type = readType();
            in.reset();
            
            serializer = registry.getSerializer(type);
            
            if (serializer == null) {
                throw new IllegalArgumentException("No serializer available for type 0x" + Integer.toHexString(type));
            }
        }
        
        Object readObject = serializer.read(this);
        assert(readObject != null);
        try {
            // A result that is not an instance of expectedType turns the ClassCastException into
            // an HppFormatException naming both classes.
            return expectedType.cast(readObject);
        } catch (ClassCastException cce) {
            HppFormatException hfe = new HppFormatException("Object returned by serializer " + serializer + " not of the expected type " 
                    + expectedType.getName() + ". Instead an object of type " + readObject.getClass().getName() + " was returned.");
            hfe.initCause(cce);
            throw hfe;
        }
    }
    
    /**
     * Layout: the TYPE_OBJECT tag, an eight-byte class id, then whatever the object's own read
     * consumes from the raw stream; the id must already be registered with HppClassObjectFactory.
     */
    final HppClassObject readClassObject() throws IOException {
        checkType(HppTokens.TYPE_OBJECT);
        
        try {
            long classId = this.in.readLong();
            HppClassObject newObject = HppClassObjectFactory.getInstance().create(classId);
            newObject.read(this.in);
            return newObject;
        } catch (IllegalAccessException e) {
            IOException ex = new IOException("failed to read HPP class");
            ex.initCause(e);
            throw ex;
        } catch (InstantiationException e) {
            IOException ex = new IOException("failed to read HPP class");
            ex.initCause(e);
            throw ex;
        } catch (ClassNotFoundException e) {
            IOException ex = new IOException("failed to read HPP class");
            ex.initCause(e);
            throw ex;            
        }
    }
    
    private String convertUTF8(ByteBuffer buffer) throws CharacterCodingException {
        // Output capacity is the input byte count times the maximum chars per byte; anything
        // larger than the shared char buffer gets a fresh array.
        int len = (int) (utf8Decoder.maxCharsPerByte() * buffer.remaining());

        CharBuffer out;
        if (len > defaultCharBuffer.capacity()) {
            out = CharBuffer.wrap(new char[len]);
        } else {
            out = defaultCharBuffer;
            out.rewind();
        }
        
        utf8Decoder.reset();
        CoderResult result = utf8Decoder.decode(buffer, out, true);
        // Malformed or unmappable bytes surface as a CharacterCodingException, which is an
        // IOException.
        if (result.isError()) {
            result.throwException();
        }
        
        // Only the chars up to the decoder's position belong to this string; the rest of a shared
        // buffer is stale.
        return new String(out.array(), 0, out.position());
    }
    
    /**
     * Accepts a TYPE_LIST tag whose high byte equals subType and returns the int count that
     * writeListHeader wrote after it.
     */
    public int readListHeader(short subType) throws IOException {
        checkType(HppTokens.TYPE_LIST, subType);
        return readListCount();
    }
    
    /**
     * The tag is consumed before comparing, so on a mismatch the stream already sits two bytes
     * past where the value began.
     */
    private void checkType(short mainType, short subType) throws IOException {
        short type = readType();
        if (getType(type) != mainType) {
            throw new HppFormatException("Unexpected type: " + getType(type));
        }
        if (getSubType(type) != subType) {
            throw new HppFormatException("Unexpected sub-type: " + getSubType(type));
        }
    }
    
    public short readType() throws IOException {
        return this.in.readShort();
    }

    private void checkType(short expectedType) throws IOException {
        checkType(expectedType, HppTokens.SUB_TYPE_NONE);
    }

    private int readListCount() throws IOException {
        return this.in.readInt();
    }
}
