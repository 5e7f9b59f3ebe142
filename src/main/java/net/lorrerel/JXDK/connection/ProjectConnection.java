/*
 * Declares what a project connection adds to Connection: running named commands against a handle,
 * reading and writing properties for many handles in one call, and reaching file transfer,
 * preview, URL conversion, node cache, node factory and transaction services. Most data calls
 * report failure through CommandFailedException, while the root and user handles require an open
 * connection.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.services.FileTransferService;

import org.jetbrains.annotations.NonNls;

public interface ProjectConnection extends Connection {
    ParamList        runCommand            (Handle handle, @NonNls String command, ParamList paramList)
        throws CommandFailedException;
    Collection<PropertyKey> getRelatedPropertyKeys(Collection<PropertyKey> keyList);
    List<PropertyMap>       getProperties(List<? extends Handle> handleList,
                                          Collection<PropertyKey> keyList)
        throws CommandFailedException;
    /**
     * Keyed by handle; each value maps property keys to the values to write for that handle.
     */
    void             setProperties        (Map<? extends Handle, ? extends Map<PropertyKey, ?>> changes)
        throws CommandFailedException;
    FileTransferService getFileTransferService(URL fileURL) throws IOException;
    URL                 getPreviewServiceURL()               throws CommandFailedException;
    URL                 convertToURL(String s)               throws CommandFailedException;
    NodeCache           getNodeCache();
    NodeFactory         getFreeNodeFactory();
    TransactionManager  getTransactionManager();
    
    ServerInfo getServerInfo() throws CommandFailedException;
    Handle getRootHandle()  throws ConnectionNotOpenException; 
    Handle getUserHandle()  throws ConnectionNotOpenException;
}
