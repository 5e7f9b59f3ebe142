package net.lorrerel.io.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The response body of a connection. Closing it ends the exchange: the connection is
 * disconnected, which hands its client back to the keep-alive cache when the body was read to
 * its end, or closes the socket otherwise.
 */
class KeepAliveStream extends FilterInputStream {
    private final NxNHttpURLConnection connection;
    private boolean closed;

    KeepAliveStream(NxNHttpURLConnection connection, InputStream inner) {
        super(inner);
        this.connection = connection;
    }

    /** The stream this one reads from. */
    InputStream getInner() {
        return in;
    }

    public boolean markSupported() {
        return false;
    }

    public void close() throws IOException {
        // The flag makes close idempotent: disconnect runs only once, and it, not this method,
        // decides what happens to the inner stream.
        if (!closed) {
            closed = true;
            connection.disconnect();
        }
    }
}
