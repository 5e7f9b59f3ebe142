/*
 * An InputStream over an HfsFork whose open, bulk read, available, reset, skip and close are
 * native. The single-byte and whole-array reads are funnelled into the native bulk read. refNum is
 * never assigned in Java here; finalize treats a nonzero value as a still-open stream and closes
 * it.
 */
package net.lorrerel.platform.macosX;

import java.io.IOException;
import java.io.InputStream;

class HfsForkInputStream extends InputStream
    {
        private int refNum;

        private byte[] byteBuf;

        public HfsForkInputStream(HfsFork fork) throws IOException
            {
                open(fork);
            }

        private native void open(HfsFork fork) throws IOException;

        @Override
        public native void close() throws IOException;

        @Override
        public int read() throws IOException
            {
                // The one-byte buffer is created lazily and reused by every later single-byte
                // read.
                if (byteBuf == null)
                    {
                        byteBuf = new byte[1];
                    }

                // Masking with 0xff maps the signed byte to 0..255, so a stored byte 0xFF returns
                // 255 rather than -1, which would read as end of stream.
                return read(byteBuf) == -1 ? -1 : (byteBuf[0] & 0xff);
            }

        @Override
        public int read(byte[] b) throws IOException
            {
                return read(b, 0, b.length);
            }

        @Override
        public native int read(byte[] b, int off, int len) throws IOException;

        @Override
        public native int available() throws IOException;

        @Override
        public native void reset() throws IOException;

        @Override
        public native long skip(long n) throws IOException;

        @Override
        protected void finalize() throws Throwable
            {
                try
                    {
                        // Closes only while refNum is nonzero, and super.finalize runs even if
                        // close throws.
                        if (refNum != 0)
                            {
                                close();
                            }
                    }
                finally
                    {
                        super.finalize();
                    }
            }
    }
