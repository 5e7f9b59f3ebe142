/*
 * Picks a file transfer implementation from a URL's protocol. A lazily created singleton registers
 * one FileTransferServiceInfo per protocol in a fixed order (smb, nfs, http, https), and each info
 * decides once, at registration, whether its class is usable by calling that class's static
 * isAvailable method. createService then walks this list and builds a fresh instance of the first
 * supported entry whose protocol matches, while getAvailableServices reports the supported
 * protocol names. All registration happens inside the synchronized getInstance, so callers must go
 * through it before any other method.
 */
package net.lorrerel.JXDK.services.ab;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Factory that creates network filetransfer service interface based on URL type,
 * and singleton facade for determining which protocols are available in the current environment.
 *
 */
public class FileTransferServiceFactory {

    private static final Logger LOG = Logger.getLogger(FileTransferServiceFactory.class.getName());

    /**
     * Holds one protocol name, its implementation class and the usability result, which is fixed
     * when the info is constructed and never rechecked.
     */
    private static class FileTransferServiceInfo {

        private boolean supported;
        private String protocolName;
        private Class<? extends FileTransferService> serviceClass;

        public FileTransferServiceInfo(String protocolName, Class<? extends FileTransferService> serviceClass) {
            if (protocolName == null) {
                throw new NullPointerException();
            }
            this.protocolName = protocolName;
            this.serviceClass = serviceClass;
            // Call static isAvailable
            this.supported = true;
            // isAvailable is looked up as a public no-argument method and invoked statically with
            // a null target; a class that exposes none stays supported, as does one whose method
            // cannot be accessed.
            try {
            	// call static isAvailable() method for each known transfer service
                Method m = serviceClass.getMethod("isAvailable");
                supported = (Boolean) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // Keep default: supported
            } catch (IllegalAccessException e) {
                // Keep default: supported
            } catch (InvocationTargetException e) {
                // An exception thrown inside isAvailable itself is logged with its real cause and
                // disables the protocol, so createService and getAvailableServices skip it.
                LOG.log(Level.SEVERE, "", e.getTargetException());
                supported = false;
            }
        }

        public boolean isSupported() {
            return supported;
        }

        public String getProtocol() {
            return protocolName;
        }

        /**
         * Builds a new service through the public no-argument constructor. An IOException thrown
         * by that constructor is rethrown as is; any other exception from the constructor,
         * including unchecked ones, is logged and yields null. Unchecked exceptions and errors
         * raised by the reflection call itself propagate, because their catch clauses come before
         * the general Exception clause that would otherwise swallow them.
         */
        public FileTransferService createInstance() throws IOException {
            try {
                Constructor<? extends FileTransferService> c = serviceClass.getConstructor();
                return c.newInstance();
            } catch (InvocationTargetException ex) {
                if (ex.getTargetException() instanceof IOException) {
                    throw (IOException) ex.getTargetException();
                }
                LOG.log(Level.SEVERE, "Exception in constructor of filetransfer service " + protocolName, ex.getTargetException());
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Error ex) {
                throw ex;
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Exception while initializing filetransfer service " + protocolName, ex);
            }
            return null;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).
                    append("protocolName", protocolName).
                    append("supported", supported).
                    append("serviceClass", serviceClass).
                    toString();
        }
    }
    /**
     * List of all known, and possibly supported, file transfer services.
     */
    private List<FileTransferServiceInfo> services = new ArrayList<FileTransferServiceInfo>();

    private FileTransferServiceFactory() {
    }
    private static FileTransferServiceFactory globalInstance;

    /**
     * Return singleton instance for access to this class.
     */
    public static synchronized FileTransferServiceFactory getInstance() {
        if (globalInstance == null) {
            globalInstance = new FileTransferServiceFactory();
            try {
                // If the class or the library it depends on cannot be loaded, NoClassDefFoundError
                // is caught here and the protocol is simply never registered, so it is absent from
                // both createService and getAvailableServices.
                globalInstance.addFileTransferService("smb", CifsFileTransferService.class);
            } catch (NoClassDefFoundError ex) {
                LOG.log(Level.FINE, "No jCIFS available");
            }
            // Check for non-Microsoft specific implementations
            try {
                globalInstance.addFileTransferService("nfs", NfsFileTransferService.class);
            } catch (NoClassDefFoundError ex) {
                LOG.log(Level.FINE, "No WebNFS available");
            }
            // Both HTTP variants are registered without a catch, since they use only classes from
            // the standard library; https can still end up unsupported through its isAvailable
            // check.
            globalInstance.addFileTransferService("http", HttpFileTransferService.class);
            globalInstance.addFileTransferService("https", HttpsFileTransferService.class);
        }
        return globalInstance;
    }

    /**
     * Add handler for a single URL protocol type.
     */
    private void addFileTransferService(String protocolName, Class<? extends FileTransferService> serviceClass) {
        services.add(new FileTransferServiceInfo(protocolName, serviceClass));
    }

    /**
     * Create a new instance of the specified file transfer service.
     */
    public FileTransferService createService(URL serverURL) throws IOException {
        String protocol = serverURL.getProtocol();
        for (FileTransferServiceInfo service : services) {
            if (service.isSupported() && service.getProtocol().equalsIgnoreCase(protocol)) {
                return service.createInstance();
            }
        }
        // No transfer service found
        return null;
    }

    /**
     * Return list of usable file transfer services.
     */
    public String[] getAvailableServices() {
        // The names keep registration order; for example, with smb unsupported and the NFS classes
        // missing, the result is {"http", "https"}.
        List<String> avail = new ArrayList<String>(services.size());
        for (FileTransferServiceInfo service : services) {
            if (service.isSupported()) {
                avail.add(service.getProtocol());
            }
        }
        return ArrayUtilities.createArray(avail, String.class);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                append("services", services).
                toString();
    }
}
