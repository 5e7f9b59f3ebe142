/*
 * Stands in for the XFile class of the WebNFS client library: a file named by an nfs:// or file:
 * URL (or a plain path). This stand-in works on local files: the path of the URL names the local
 * file, so nfs://host/data/a.mov is /data/a.mov on this machine.
 */
package com.sun.xfile;

import java.io.File;
import java.net.URI;

import com.sun.nfs.XFileExtensionAccessor;

public class XFile {
    private final String name;
    private final File file;

    public XFile(String name) {
        this.name = name;
        this.file = toFile(name);
    }

    private static File toFile(String name) {
        try {
            URI uri = new URI(name);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return new File(uri);
            }
            if (uri.getScheme() != null && uri.getPath() != null) {
                return new File(uri.getPath());
            }
        } catch (Exception e) {
            // no URL: a plain path
        }
        return new File(name);
    }

    /** @return the local file this XFile stands for */
    File getFile() {
        return file;
    }

    /** @return the length of the file in bytes, 0 if it does not exist */
    public long length() {
        return file.length();
    }

    /** @return the accessor of the file system's extensions */
    public Object getExtensionAccessor() {
        return new XFileExtensionAccessor(this);
    }

    public String toString() {
        return name;
    }
}
