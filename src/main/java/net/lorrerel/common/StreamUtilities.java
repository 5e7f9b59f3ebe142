package net.lorrerel.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * Defines a set of useful functions which allow manipulating streams.
 * Streams provides mechanisms for reading and writing data.
 */
public class StreamUtilities {

    /**
     * The buffer size is read once, when the class loads, from the configuration key, with a
     * default of 8 KB. Changes made later have no effect.
     */
    private static final int DEFAULT_BUFFER_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.http.DefaultBufferSize", 8 * 1024);

    private StreamUtilities() {
    }

    /**
     * Closes a resource without throwing an exception in the case that it cannot be closed.
     * The exception is ignored.
     *
     * @param stream  resource to close
     */
    public static void closeSilent(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Returns an output stream for any URI. File URIs are opened with a FileOutputStream,
     * all other URIs through a URLConnection with output enabled.
     *
     * @param uri URI to be used
     * @return returns the OutputStream
     * @throws IOException            if the stream cannot be opened
     *
     */
    public static OutputStream getUriOutput(URI uri) throws IOException {
        // The scheme check ignores case, so "FILE:" URIs also go through FileOutputStream.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new FileOutputStream(new File(uri));
        } else {
            URL url = uri.toURL();
            URLConnection con = url.openConnection();
            // Interaction is disabled so opening the stream cannot pop up prompts such as
            // authentication dialogs.
            con.setAllowUserInteraction(false);
            con.setDoOutput(true);
            return con.getOutputStream();
        }
    }

    /**
     * Reads from the input stream specified by the <code>in</code> parameter until the terminator passed as parameter is read.
     * Terminator must be read, also.
     *
     * @param in stream used for the reading process.
     * @param terminator sequence of bytes having terminator. In order to accept CRLF (that is, a carriage
     * return [CR cf. ASCII 13] followed by a line feed [LF ASCII 10])
     * and also 'just a line feed' character (ASCII 10) its possible to use a subsequence of CRLF.
     * @return the bytes read including the terminator, or <code>null</code> if the stream ends before the terminator
     * @throws IOException if reading fails
     */
    public static byte[] readToTerminator( final InputStream in, byte[] terminator ) throws IOException {
        final ByteArrayBuffer buffer = new ByteArrayBuffer();
        int pos = 0;
        do {
            int data = in.read();
            if (data == -1) {
                // If the stream ends before the terminator, the bytes read so far are discarded
                // and null is returned, not a partial result.
                return null;
            }
            buffer.write(data);
            // On a mismatch, matching resumes at the longest start of the terminator that the bytes
            // just read, the current byte included, still match. For example, with terminator CR LF,
            // the input CR CR LF is found because the second CR starts a new match.
            if (data == terminator[pos]) {
                if (++pos >= terminator.length) {
                    break;
                }
            } else {
                pos = rematch(terminator, pos, data);
            }
        } while (true);
        return buffer.toByteArray();
    }

    /**
     * Returns the length of the longest start of the terminator that ends the matched bytes
     * terminator[0..pos-1] followed by data.
     */
    private static int rematch( byte[] terminator, int pos, int data ) {
        for (int k = pos; k > 0; k--) {
            if (data != terminator[k - 1]) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < k - 1 && ok; i++) {
                ok = terminator[pos - k + 1 + i] == terminator[i];
            }
            if (ok) {
                return k;
            }
        }
        return 0;
    }

    /**
     * Copies the contents of an input stream to an output stream. Input and output streams will not be closed if something fails.
     * 
     * @param in stream to read from.
     * @param out stream to write to.
     * @return the amount of bytes transferred.
     * @throws IOException if anything goes wrong. No out.close() is performed at the end.
     */
    public static long transfer( InputStream in, OutputStream out ) throws IOException {
        return StreamUtilities.transfer(in, out, getOptimalBufferSize());
    }
    
    /**
     * Copies the contents of an input stream to an output stream. Input and output streams will not be closed if something fails.
     * 
     * @param in stream to read from.
     * @param out stream to write to.
     * @param bufferSize size of buffer to use.
     * @return the amount of bytes transfered.
     * @throws IOException if anything goes wrong.  No out.close() is performed at the end.
     */
    public static long transfer( final InputStream in, final OutputStream out, final int bufferSize ) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long bytesTransferred = 0;
        int bytesRead;
        // Only the bytes actually read are written, since read can fill less than the buffer.
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer,0,bytesRead);
            bytesTransferred += bytesRead;
        }
        return bytesTransferred;
    }

    /**
     * Copies the contents of an reader to an writer.  Reader and writer will not be closed if something fails.
     * 
     * @param in text to read from.
     * @param out text(byte) to write to.
     * @throws IOException if anything goes wrong.  No out.close() is performed at the end.
     */
    public static void transfer( final Reader in, final Writer out ) throws IOException {
        StreamUtilities.transfer(in, out, getOptimalBufferSize());
    }

    /**
     * Copies the contents of a reader to a writer. Reader and writer will not be closed if something fails.
     * 
     * @param in text to read from.
     * @param out text to write to.
     * @param bufferSize size of buffer to use.
     * @throws IOException if anything goes wrong.  No out.close() is performed at the end.
     */
    private static void transfer( final Reader in, final Writer out, final int bufferSize ) throws IOException {
        char[] buffer = new char[bufferSize];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer,0,bytesRead);
        }
    }

    /**
     * Reads input until it closes and discards it.
     *
     * @param in stream to empty
     * @throws IOException if reading fails
     */
    public static void discardInput( InputStream in ) throws IOException {
        transfer(in, NullOutputStream.instance);
    }

    public static ByteArrayInputStream createByteArrayInputStream( InputStream in ) throws IOException {
        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
        StreamUtilities.transfer(in, tmpOutput);
        // The whole input is held in memory twice while this runs, once in the output buffer and
        // once in the copied array.
        return new ByteArrayInputStream(tmpOutput.toByteArray());
    }

    public static int getOptimalBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * A OutputStream stream that does nothing.
     * This is the UNIX /dev/null equivalent for writing.
     */
    private static class NullOutputStream extends OutputStream {

        /**
         * The stream has no state, so a single shared instance is safe to reuse.
         */
        public static final OutputStream instance = new NullOutputStream();       //the singleton developer will use to obtain a NullOutputStream reference.

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(byte[] b) { 
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }

        @Override
        public void write(int b) {
        }
    }
}
