/*
 * Checks ChunkedHttpInputStream over an in-memory stream: reads return only the chunk data,
 * without sizes, extensions or trailers, and stop after the terminating chunk with the following
 * response left unread. Closing early skips the rest of the body, and a body that ends inside a
 * chunk raises IOException.
 */
package net.lorrerel.io.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ChunkedHttpInputStreamTest {
    /**
     * Two chunks of 5 and 7 bytes, the first with an extension, then the zero-size chunk, one
     * trailer line and the empty line that ends the body.
     */
    private static final String BODY = "5;ext=1\r\nHello\r\n7\r\n, world\r\n0\r\nTrailer: x\r\n\r\n";
    private static final String NEXT_RESPONSE = "HTTP/1.1 200 OK\r\n";

    @Test
    public void readsTheDataWithoutFramingAndStopsAtTheEndOfTheBody() throws IOException {
        InputStream socket = new ByteArrayInputStream((BODY + NEXT_RESPONSE).getBytes("ISO-8859-1"));
        InputStream in = new ChunkedHttpInputStream(socket);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A three-byte buffer makes the reads cross chunk boundaries.
        byte[] buffer = new byte[3];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) >= 0) {
            data.write(buffer, 0, n);
        }
        assertEquals("Hello, world", data.toString("ISO-8859-1"));
        assertEquals(-1, in.read());
        // the connection is left at the start of the next response
        assertEquals(NEXT_RESPONSE.length(), socket.available());
    }

    @Test
    public void closeSkipsTheRestOfTheBody() throws IOException {
        InputStream socket = new ByteArrayInputStream((BODY + NEXT_RESPONSE).getBytes("ISO-8859-1"));
        InputStream in = new ChunkedHttpInputStream(socket);
        assertEquals('H', in.read());
        in.close();
        assertEquals(NEXT_RESPONSE.length(), socket.available());
    }

    @Test(expected = IOException.class)
    public void truncatedBodyFails() throws IOException {
        // The chunk size is hexadecimal a (10 bytes), but only five bytes follow before the stream
        // ends.
        InputStream in = new ChunkedHttpInputStream(new ByteArrayInputStream("a\r\nshort".getBytes("ISO-8859-1")));
        while (in.read() >= 0) {
        }
    }
}
