/*
 * Wraps a request body stream, counting written bytes against a declared contentLength and
 * throwing IOException once the count goes past it; close flushes and detaches without closing the
 * wrapped stream.
 */
package net.lorrerel.io.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class HttpOutputStream extends FilterOutputStream {
    private long bytesWritten = 0;
    private long contentLength;

    public HttpOutputStream(OutputStream out, long contentLength) {
        super(out);
        this.contentLength = contentLength;
    }

    public void write(int b) throws IOException {
        if (out == null) throw new IOException("Stream already closed");
        out.write(b);
        bytesWritten++;
        if (bytesWritten > contentLength) throw new IOException("Number of written bytes exceeds content length");
    }

    public void write(byte[] b, int len) throws IOException {
        write(b, 0, len);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (out == null) throw new IOException("Stream already closed");
        // The count is raised and checked before delegating, so a chunk that would overrun, such
        // as 8 bytes with 5 of 10 already written, reaches nothing downstream.
        bytesWritten += len;
        if (bytesWritten > contentLength) throw new IOException("Number of written bytes exceeds content length");
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (out != null) {
            try {
                flush();
            } finally {
                // Cleared in finally so the stream counts as closed even if flush fails; a second
                // close then does nothing.
                out = null;
            }
        }
    }

    public void flush() throws IOException {
        if (out == null) {
            throw new IOException("Stream already closed");
        }
        out.flush();
    }

    boolean isAllDataWritten() {
        return bytesWritten >= contentLength;
    }
}
