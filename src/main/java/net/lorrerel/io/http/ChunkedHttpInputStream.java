package net.lorrerel.io.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body sent with "Transfer-Encoding: chunked" and gives its data without the
 * chunk framing. The stream ends after the last (empty) chunk and its trailer. Closing it reads
 * the rest of the body, so the connection can carry the next response, but does not close the
 * underlying socket stream.
 */
class ChunkedHttpInputStream extends InputStream {
    private InputStream in;
    /** Bytes left in the current chunk. */
    private long chunkLeft;
    private boolean eof;

    ChunkedHttpInputStream(InputStream in) {
        this.in = in;
    }

    /** Moves to the next chunk if the current one is used up; false at the end of the body. */
    private boolean nextChunk() throws IOException {
        if (in == null) {
            throw new IOException("Stream already closed");
        }
        if (eof) {
            return false;
        }
        if (chunkLeft > 0) {
            return true;
        }
        String line = readLine();
        // a chunk's data is followed by CRLF before the next size line
        if (line.length() == 0) {
            line = readLine();
        }
        int extension = line.indexOf(';');
        String size = (extension >= 0 ? line.substring(0, extension) : line).trim();
        try {
            // The size is hex, e.g. "1a" is 26 bytes. parseLong accepts a sign, hence the negative
            // check below.
            chunkLeft = Long.parseLong(size, 16);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid chunk size: " + line);
        }
        if (chunkLeft < 0) {
            throw new IOException("Invalid chunk size: " + line);
        }
        if (chunkLeft == 0) {
            // skip the trailer up to the empty line that ends it
            while (readLine().length() > 0) {
            }
            eof = true;
            return false;
        }
        return true;
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // A line ends at LF; CR is dropped wherever it appears, and end of input before LF is an
        // error.
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("Unexpected end of chunked stream");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    public int read() throws IOException {
        if (!nextChunk()) {
            return -1;
        }
        int c = in.read();
        if (c < 0) {
            throw new IOException("Unexpected end of chunked stream");
        }
        chunkLeft--;
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!nextChunk()) {
            return -1;
        }
        // Never reads past the current chunk, so the size line after it stays in the stream; the
        // cast is safe as len is an int.
        int n = in.read(b, off, (int) Math.min(len, chunkLeft));
        if (n < 0) {
            throw new IOException("Unexpected end of chunked stream");
        }
        chunkLeft -= n;
        return n;
    }

    public int available() throws IOException {
        if (in == null || eof) {
            return 0;
        }
        // Capped at the chunk's remainder so framing bytes are not counted; between chunks this
        // gives 0 though more data may follow.
        return (int) Math.min(chunkLeft, in.available());
    }

    public void close() throws IOException {
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Reads to the end of the body so the next response starts at its status line; if that
            // throws, in stays set.
            while (read(buffer, 0, buffer.length) >= 0) {
            }
            in = null;
        }
    }
}
