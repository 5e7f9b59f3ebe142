/*
 * Declares what a server connection adds to Connection: named commands run with a ParamList in and
 * out, property reads and writes in bulk, a check of whether a path is registered for file
 * transfer, and access to the authentication in use. Every method except getAuthentication may
 * throw CommandFailedException.
 */
package net.lorrerel.JXDK.connection;

import java.util.Collection;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserAuthentification;

public interface ServerConnection extends Connection {
    boolean isRegisteredFileTransferPath(String path) throws CommandFailedException;

    ParamList runCommand(String commandName, ParamList paramList) throws CommandFailedException;

    PropertyMap getProperties(Collection<PropertyKey> properties) throws CommandFailedException;

    void setProperties(Map<PropertyKey, ?> properties) throws CommandFailedException;

    UserAuthentification getAuthentication();
}
