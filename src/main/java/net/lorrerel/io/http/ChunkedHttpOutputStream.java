package net.lorrerel.io.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of OutputStream that writes data using the
 * chunked transfer-encoding as per the HTTP specification.
 */
class ChunkedHttpOutputStream extends OutputStream {

    /**
     * CRLF that ends the chunk-size line and the chunk data.
     */
    private static final byte[] CHUNK_TERMINATOR = new byte[]{13, 10};
    /**
     * The output.
     */
    private OutputStream out;
    /**
     * The chunk buffer.
     */
    private byte[] chunk;
    /**
     * The maximal chunk size.
     */
    private int chunkSize;
    /**
     * The current position in chunk buffer.
     */
    private int pos;

    /**
     * Creates a new transfer-encoding chunked stream that writes to the
     * specified output stream. The maximum size of a chunk will be the
     * specified chunk size.
     *
     * @param out       the output stream.
     * @param chunkSize the maximum size of a chunk.
     * @throws IllegalArgumentException if chunkSize is negative or zero.
     */
    public ChunkedHttpOutputStream(OutputStream out, int chunkSize) {
        // A null stream is refused at once so later writes cannot fail with a less clear error.
        if (out == null) {
            throw new NullPointerException("out == null");
        } else if (chunkSize <= 0) {
            throw new IllegalArgumentException("chunkSize <= 0");
        }

        this.out = out;
        this.chunkSize = chunkSize;
        // allocate chunk buffer
        this.chunk = new byte[chunkSize];
    }


    /**
     * Writes the specified byte to the HTTP stream in the transfer-encoding
     * chunked format.
     *
     * @param b the byte that should be written.
     * @throws IOException if an I/O error occurs while writing the byte.
     */
    public void write(int b) throws IOException {
        if (out == null) {
            throw new IOException("Attempt to write to closed stream");
        }
        // flush chunk buffer if neccessary
        chunk[pos++] = (byte) b;
        if (pos >= chunkSize) {
            writeBuffer();
        }
    }

    /**
     * Writes the specified bytes to the HTTP stream in the transfer-encoding
     * chunked format.
     *
     * @param b the bytes to be written.
     * @throws NullPointerException if b is null.
     * @throws IOException          if an I/O error ocurrs while writing the bytes.
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes the specified bytes to the HTTP stream in the transfer-encoding
     * chunked format. The maximum size of a chunk is the size that was
     * specified to the constructor. If b.length > chunk.size than b will
     * spanned into multiple chunks.
     *
     * @param b      the array containing the bytes.
     * @param offset the offset in b where the first byte is.
     * @param len    the number of bytes.
     * @throws IndexOutOfBoundsException if off or off+len is negative
     *                                   or larger than the size of b.
     * @throws IOException               if an I/O error ocurrs while writing the bytes.
     */
    public void write(byte[] b, int offset, int len) throws IOException {
        if (out == null) throw new IOException("Attempt to write to closed stream");

        // number of bytes that remain to write
        int bytesToWrite = len;

        // number of bytes that we can add to the chunk buffer
        int bytesLeftInCurrentChunk = chunkSize - pos;
        // Only as many bytes as fit in the current buffer are copied first; the rest goes out as
        // whole chunks.
        int bytesAddToChunk = Math.min(bytesToWrite, bytesLeftInCurrentChunk);

        // copy the data to be written into the chunk buffer
        System.arraycopy(b, offset, chunk, pos, bytesAddToChunk);
        pos += bytesAddToChunk;

        // update remaining number of bytes to write
        bytesToWrite -= bytesLeftInCurrentChunk;

        // we need more chunks
        if (bytesToWrite >= 0) {
            // first of all, flush chunk buffer
            writeBuffer();
            // buffer is guaranteed to be empty now!

            int posInBuffer = offset + bytesAddToChunk;
            // create and send chunks
            for (int i = 0; i < bytesToWrite / chunkSize; i++) {
                // write chunks of size chunk_size
                writeChunk(b, posInBuffer, chunkSize);
                posInBuffer += chunkSize;
            }

            // add remaining bytes to the chunk buffer
            pos = bytesToWrite % chunkSize;
            System.arraycopy(b, posInBuffer, chunk, 0, pos);
        }
    }

    public void flush() throws IOException {
        if (out == null) {
            throw new IOException("Attempt to write to closed stream");
        } else {
            writeBuffer();
            out.flush();
        }
    }

    /**
     * Writes the zero-length chunk to the HTTP stream in compliance with
     * the last-chunk defined in RFC2616.
     *
     * @throws IOException if an I/O error occurs while writing the bytes.
     */
    public void close() throws IOException {
        if (out != null) {
            try {
                // flush buffer and write the zero-length chunk
                writeBuffer();
                writeChunk(null, 0);
                out.flush();
            } finally {
                // Set to null even when writing fails, so every later write or flush reports a
                // closed stream.
                out = null;
            }
        }
    }

    private void writeBuffer() throws IOException {
        if (pos > 0) {
            writeChunk(chunk, pos);
            pos = 0;
        }
    }

    private void writeChunk(byte[] b, int len) throws IOException {
        writeChunk(b, 0, len);
    }

    private void writeChunk(byte[] b, int offset, int len) throws IOException {
        // write length in hex
        out.write(Integer.toHexString(len).getBytes(HttpConstants.DEFAULT_ENCODING));
        out.write(CHUNK_TERMINATOR);
        // The zero-length last chunk writes only the size line and two CRLFs.
        if (b != null && len > 0) out.write(b, offset, len);
        out.write(CHUNK_TERMINATOR);
    }
}
