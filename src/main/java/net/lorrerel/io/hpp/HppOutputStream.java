/*
 * Writes values in the HPP layout that HppInputStream reads back: a two-byte tag, with the main
 * type in the low byte and the sub-type in the high byte, then the payload through the wrapped
 * DataOutputStream. writeObject picks a serializer from the HppRegistry by the value's runtime
 * class, and serializers call the typed write methods here. Strings are encoded to UTF-8 through
 * per-instance buffers reused across calls.
 */
package net.lorrerel.io.hpp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

import net.lorrerel.common.Configuration;

/**
 * This class writes a list of commands to an output stream according to the HPP specification.
 */
public class HppOutputStream extends OutputStream {
    /**
     * Char capacity of the reused string buffers, from Configuration with a default of 80; longer
     * strings get fresh buffers.
     */
    private final static int DEFAULT_BUFFER_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.connection.HPPCommandListWriter.defaultBufferSize", 80);
    
    private final CharsetEncoder utf8Encoder;
    private final CharBuffer defaultCharBuffer;
    private final ByteBuffer defaultByteBuffer;
    private final DataOutputStream out;
    private final HppRegistry registry;
    
    public HppOutputStream(DataOutputStream out, HppRegistry registry) {
        if (out == null) {
            throw new NullPointerException("out");
        }
        if (registry == null) {
            throw new NullPointerException("registry");
        }
        this.utf8Encoder = Charset.forName("UTF-8").newEncoder();
        // The byte buffer is sized for the worst-case bytes per char, so encoding a full char
        // buffer cannot overflow it.
        int byteSize = (int) (utf8Encoder.maxBytesPerChar() * DEFAULT_BUFFER_SIZE);
        this.defaultCharBuffer = CharBuffer.wrap(new char[DEFAULT_BUFFER_SIZE]);
        this.defaultByteBuffer = ByteBuffer.wrap(new byte[byteSize]);
        this.out = out;
        this.registry = registry;
    }

    /**
     * These OutputStream methods pass bytes straight through without any tag.
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    /**
     * Dispatches on the runtime class, so a null object throws NullPointerException, and a class
     * no registered serializer handles throws IllegalArgumentException.
     */
    public final void writeObject(Object object) throws IOException {
        writeObject((Class<Object>) object.getClass(), object);
    }
    
    private <T> void writeObject(Class<T> clazz, T object) throws IOException {
        HppSerializer<? super T> serializer = registry.getSerializer(clazz);
        if (serializer == null) {
            throw new IllegalArgumentException("No serializer available for type " + clazz.getName());
        }
        
        serializer.write(this, object);
    }
    
    public final void writeHeader() throws IOException {
        out.writeShort(HppTokens.MAGIC);
        out.writeShort(HppTokens.VERSION_1_0);
    }
    
    /**
     * Writes a list header.
     */
    public final void writeListHeader(int count, short listType) throws IOException {
        // The tag is TYPE_LIST with listType in the high byte, e.g. LIST_TYPE_PARAM gives 0x0206,
        // followed by the int count that readListHeader returns.
        out.writeShort(HppTokens.TYPE_LIST | (listType << 8));
        out.writeInt(count);
    }
    
    public final void writeString(String s) throws IOException {
        writeString(s, HppTokens.SUB_TYPE_NONE);
    }
    
    /**
     * Writes a URL string to the output stream.
     */
    public final void writeURL(String s) throws IOException {
        writeString(s, HppTokens.STRING_TYPE_URL);
    }

    /**
     * Writes a file path to the output stream.
     */
    public final void writeFile(String s) throws IOException {
        writeString(s, HppTokens.STRING_TYPE_PATH);
    }

    private void writeString(String s, short subType) throws IOException {
        // For example, writeURL tags with 0x2 | 0x100 = 0x0102.
        out.writeShort(HppTokens.TYPE_STRING | (subType << 8));
        writeUTF8(s);
    }
    
    private void writeUTF8(String s) throws IOException {
        int length = s.length();
        // An empty string is a bare zero count, matching readStringData's early return.
        if (length == 0) {
            out.writeInt(length);
        } else {
            CharBuffer charBuffer;
            ByteBuffer byteBuffer;
            // Strings longer than the shared char buffer get fresh buffers sized to them; shorter
            // ones reuse the shared pair, rewound to position zero.
            if (defaultCharBuffer.capacity() < length) {
                int byteSize = (int) (utf8Encoder.maxBytesPerChar() * length);
                charBuffer = CharBuffer.wrap(new char[length]);
                byteBuffer = ByteBuffer.wrap(new byte[byteSize]);
            } else {
                charBuffer = defaultCharBuffer;
                byteBuffer = defaultByteBuffer;
                defaultCharBuffer.rewind();
                defaultByteBuffer.rewind();
            }
            s.getChars(0, length, charBuffer.array(), 0);
            // The limit hides leftover chars from a longer earlier string, so only this string is
            // encoded.
            charBuffer.limit(length);
            utf8Encoder.reset();
            CoderResult result = utf8Encoder.encode(charBuffer, byteBuffer, true);
            // Unencodable input, such as an unpaired surrogate, becomes an unchecked
            // IllegalArgumentException rather than an IOException.
            if (result.isError()) {
                try {
                    result.throwException();
                } catch (CharacterCodingException cce) {
                    throw new IllegalArgumentException("Failed to encode string as UTF-8", cce);
                }
            }
            
            // The count is the encoded byte length, not the char length: "é" is one char but two
            // bytes, so 2 is written.
            out.writeInt(byteBuffer.position());
            out.write(byteBuffer.array(), 0, byteBuffer.position());
        }
    }

    /**
     * Fixed-size values carry a tag with sub-type zero, then the big-endian value, as the typed
     * readers expect.
     */
    public final void writeInt(int i) throws IOException {
        out.writeShort(HppTokens.TYPE_INT);
        out.writeInt(i);
    }
    
    public final void writeShort(short i) throws IOException {
        out.writeShort(HppTokens.TYPE_SHORT);
        out.writeShort(i);
    }
    
    public final void writeLong(long i) throws IOException {
        out.writeShort(HppTokens.TYPE_LONG);
        out.writeLong(i);
    }
    
    /**
     * Layout matches readBinaryData: tag, int length, raw bytes.
     */
    public final void writeBinaryData(byte[] data) throws IOException {
        out.writeShort(HppTokens.TYPE_BINARY);
        out.writeInt(data.length);
        out.write(data);
    }
    
    /**
     * After the tag and eight-byte class id, the object writes its own fields to the raw stream;
     * the reader needs the same id registered with HppClassObjectFactory.
     */
    final void writeHPPClassObject(HppClassObject obj) throws IOException {
        out.writeShort(HppTokens.TYPE_OBJECT);
        out.writeLong(obj.getClassId());
        obj.write(out);
    }
}
