/*
 * Wraps a response body stream so reads stop after contentLength bytes, counting bytes read and
 * skipped so isAllDataRead can tell whether the whole body was consumed; close only detaches the
 * wrapped stream and leaves it open.
 */
package net.lorrerel.io.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class HttpInputStream extends FilterInputStream {

    private long contentLength;
    private long bytesRead = 0;

    public HttpInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    /**
     * <b>Note:</b> This method does not close the underlying socket.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        in = null;
    }

    public boolean markSupported() {
        return false;
    }

    public boolean isAllDataRead() {
        return bytesRead >= contentLength;
    }

    public long getReadBytes() {
        return bytesRead;
    }

    public int read() throws IOException {
        if (in == null) throw new IOException("Stream already closed");
        // Once the limit is reached this reports end of stream without touching the wrapped
        // stream; a negative contentLength makes this true from the start.
        if (bytesRead >= contentLength) return -1;
        int retVal = super.read();
        if (retVal >= 0) bytesRead++;
        return retVal;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (in == null) throw new IOException("Stream already closed");
        if (bytesRead >= contentLength) return -1;
        // Clamps the request to what is left: with contentLength 10, bytesRead 7 and len 8, at
        // most 3 bytes are asked for, and the long difference is capped at Integer.MAX_VALUE
        // before the int cast.
        int bytesLeft = (int) Math.min(contentLength - bytesRead, Integer.MAX_VALUE);
        int retVal = super.read(b, off, Math.min(len, bytesLeft));
        if (retVal > 0) bytesRead += retVal;
        return retVal;
    }

    public long skip(long n) throws IOException {
        if(in==null) throw new IOException("Stream already closed");
        long remaining=Math.min(contentLength-bytesRead, n);
        long bytesSkipped=super.skip(remaining);
        bytesRead+=bytesSkipped;
        return bytesSkipped;
    }
}
