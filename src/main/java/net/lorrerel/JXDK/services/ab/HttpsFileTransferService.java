package net.lorrerel.JXDK.services.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HTTPS implementation of earlier derived HTTP file transfer, with availablity
 * detection; avoid inclusion of HTTPS packages if not available.
 *
 */
class HttpsFileTransferService extends HttpFileTransferService {

    private static final Logger LOG = Logger.getLogger(HttpsFileTransferService.class.getName());
    /**
     * Only the presence of this legacy handler class is checked; the class is never used directly.
     */
    private static final String HTTPS_PACKAGE_NAME = "com.sun.net.ssl.internal.www.protocol";

    public HttpsFileTransferService() {
    }

    public static boolean isAvailable() {
        try {
            // Loading the class with initialization on shows whether the HTTPS handler can really
            // be loaded in this environment.
            Class.forName(HTTPS_PACKAGE_NAME + ".https.Handler", true,
                    HttpsFileTransferService.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            LOG.log(Level.FINE, "No SSL/HTTPS available");
            return false;
        }
    }
}
