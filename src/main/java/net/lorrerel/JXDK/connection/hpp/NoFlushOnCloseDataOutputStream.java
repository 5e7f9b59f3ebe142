/*
 * DataOutputStream whose close() closes the wrapped stream directly, skipping the flush that
 * FilterOutputStream.close() calls first.
 */
package net.lorrerel.JXDK.connection.hpp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class NoFlushOnCloseDataOutputStream extends DataOutputStream {
    public NoFlushOnCloseDataOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
