/*
 * Stands in for the XFileInputStream class of the WebNFS client library: reads the content of an
 * XFile, here the local file it names.
 */
package com.sun.xfile;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class XFileInputStream extends FilterInputStream {
    public XFileInputStream(XFile file) throws IOException {
        super(new FileInputStream(file.getFile()));
    }
}
