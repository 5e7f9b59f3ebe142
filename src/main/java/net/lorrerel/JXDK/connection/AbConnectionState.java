package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Represent a connection
 */
interface AbConnectionState
{
   /**
    * Runs one or more commands on the server.
    */
   CommandList runCommand(CommandList commands) throws CommandFailedException;

   /**
    * Closes the connection
    */
   void close();

   /**
    * @return true if the connection is secure (encrypted)
    */
   boolean isSecure();

   /**
    * @param filePath file path to check if it's registered
    * as valid file transfer location.
    *
    * @return true if file denoted by filePath is in locations
    * registered as valid file transfer locations.
    */
   boolean isRegisteredFileTransferPath(String filePath)
      throws CommandFailedException;

   /**
    * @return the URL for the preview service.
    */
   URL getPreviewServiceURL() throws ConnectionNotOpenException;

   /**
    * Converts available path to HTTP(S) URL.
    *
    * @param path a directory or file path to convert to URL.
    *
    * @return the URL for path or null if it can't be determined.
    */
   URL convertToURL(String path) throws CommandFailedException;
}
