/*
 * Stands in for the XFileOutputStream class of the WebNFS client library: writes the content of an
 * XFile, here the local file it names (created or replaced).
 */
package com.sun.xfile;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public class XFileOutputStream extends FilterOutputStream {
    public XFileOutputStream(XFile file) throws IOException {
        super(new FileOutputStream(file.getFile()));
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
