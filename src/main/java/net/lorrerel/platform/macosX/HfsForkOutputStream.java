/*
 * An OutputStream over an HfsFork, opened natively in overwrite or append mode, with native bulk
 * write, flush and close. Single-byte and whole-array writes are funnelled into the native bulk
 * write. refNum is not assigned in Java; finalize closes the stream while it is nonzero.
 */
package net.lorrerel.platform.macosX;

import java.io.IOException;
import java.io.OutputStream;

class HfsForkOutputStream extends OutputStream
    {
        private int refNum;

        private byte[] byteBuf;

        public HfsForkOutputStream(HfsFork fork, boolean append) throws IOException
            {
                open(fork, append);
            }

        private native void open(HfsFork fork, boolean append) throws IOException;

        @Override
        public native void close() throws IOException;

        @Override
        public native void flush() throws IOException;

        @Override
        public void write(final int b) throws IOException
            {
                // The one-byte buffer is created on first use and reused by later single-byte
                // writes.
                if (byteBuf == null)
                    {
                        byteBuf = new byte[1];
                    }

                // Only the low eight bits are kept, as OutputStream.write(int) requires; e.g.
                // 0x1FF is written as the byte 0xFF.
                byteBuf[0] = (byte) (b & 0xff);

                // Passes through write(byte[]) to the native bulk write with offset 0 and length
                // 1.
                write(byteBuf);
            }

        @Override
        public void write(final byte[] b) throws IOException
            {
                write(b, 0, b.length);
            }

        @Override
        public native void write(final byte[] b, int off, int len)
                throws IOException;

        @Override
        protected void finalize() throws Throwable
            {
                try
                    {
                        // Closes only while refNum is nonzero, and the finally block makes sure
                        // super.finalize runs even if close throws.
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
