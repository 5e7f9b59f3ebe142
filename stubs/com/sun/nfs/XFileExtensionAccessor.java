/*
 * Stands in for the XFileExtensionAccessor class of the WebNFS client library, which gives access
 * to the NFS specific operations of an XFile. The stand-in works on local files, which need no
 * PC-NFS login.
 */
package com.sun.nfs;

import com.sun.xfile.XFile;

public class XFileExtensionAccessor {
    private final XFile file;

    public XFileExtensionAccessor(XFile file) {
        this.file = file;
    }

    /**
     * Logs in at a PC-NFS authentication server. Local files are accessed with the rights of this
     * process, so there is nothing to log in to and the login succeeds.
     */
    public boolean loginPCNFSD(String server, String user, String password) {
        return true;
    }

    public String toString() {
        return "XFileExtensionAccessor[" + file + "]";
    }
}
