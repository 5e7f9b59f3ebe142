/*
 * Persists the settings map as one Java-serialized object in a file in the preferences folder,
 * with the file name taken from the configuration. load and write each hold a platform file lock
 * on that file for their whole run. load never throws: a missing, unreadable or corrupt file
 * yields an empty synchronized map. write replaces the file through a temp copy and a backup, so a
 * failed swap can put the previous file back.
 */
package net.lorrerel.common.spi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

/**
 * Implements the necessary file operations for Settings.
 * 
 */

public class SettingFileHandler {

	private static final Logger LOG = Logger.getLogger(SettingFileHandler.class.getName());

    /**
     * Resolved on every call from the configured file name inside the preferences folder; load,
     * write and the shutdown hook's error message in DefaultSettingsProvider all use it.
     */
    static PlatformFile getFile(){
        String fileName = Configuration.getInstance().getString("net.lorrerel.common.Settings.fileName");
        File parentFile = FileUtilities.getPreferencesFolder(true);
        return PlatformManager.fileFromLocalPath(parentFile, fileName);
    }

    @SuppressWarnings("unchecked")
    protected static Map<Object, Object> load() {
        PlatformFile file = getFile();
        try {
            // The lock is released in the inner finally whether reading succeeds or fails.
            PlatformFileLock lock = PlatformManager.lockFile(file);
            try {
                
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(file.getInputStream()));
                try {
                    // A stored null fails at result.size() and falls to the generic catch, so the
                    // caller always gets a map; a map written from a synchronized map comes back
                    // synchronized.
                    Map<Object, Object> result = (Map) in.readObject();
                    LOG.log(Level.FINE, "Successfully loaded settings from " + file + ". Map contains " + result.size() + " entries.");
                    return result;
                } finally {
                    in.close();
                }
            } finally {
                lock.release();
            }
        } catch (FileNotFoundException ex){
            LOG.log(Level.FINE, "No settings file found at " + file + ". Using empty settings.", ex);
            return Collections.synchronizedMap(new HashMap<Object, Object>());
        } catch (Exception e){
            LOG.log(Level.SEVERE, "Can't load settings from " + file, e);
            return Collections.synchronizedMap(new HashMap<Object, Object>());
        }
    }

    /**
     * Write the settings back to the file.
     */
    static void write(Map<Object, Object> settings) throws IOException {
        PlatformFile file = getFile();
        try {
            PlatformFileLock lock = PlatformManager.lockFile(file);
            try {
                // Write the new file out to a temp file.
                PlatformFile tempOut = PlatformManager.fileFromLocalPath(file + ".tmp");
                if (tempOut.exists()){
                    tempOut.deleteFile();
                }

                ObjectOutputStream fout = new
                ObjectOutputStream(new BufferedOutputStream(tempOut.getOutputStream()));
                try {
                    // Holding the map's own monitor blocks put and remove on a synchronized map
                    // while it is serialized, which would otherwise risk a
                    // ConcurrentModificationException.
                    synchronized (settings){
                        fout.writeObject(settings);
                    }
                } finally {
                    fout.close();
                }

                // Delete an old backup file if it exists
                PlatformFile oldSettings = PlatformManager.fileFromLocalPath(file + ".old");
                if (oldSettings.exists()){
                    oldSettings.deleteFile();
                }

                // Move the current file to the backup if it exists
                if (file.exists()){
                    // From here until the next rename succeeds, the settings exist only as the
                    // .old backup and the temp file.
                    file.renameFile(oldSettings);
                }

                // Try to insert new file
                try {
                    tempOut.renameFile(file);
                } catch (IOException ex){
                    // If we failed to update, try to restore old settings file
                    if (oldSettings.exists()){
                        // Putting the backup back leaves the previous settings in place; the
                        // original IOException is still rethrown.
                        oldSettings.renameFile(file);
                    } 
                    throw ex;
                }

                // Remove the old backup settings file if it exists
                if (oldSettings.exists()){
                    oldSettings.deleteFile();
                }
            } finally {
                lock.release();
            }
        } catch (InterruptedException ex){
            LOG.warning("Writing of Settings File was interrupted.");
            // An interrupted lock wait surfaces as IOException, the only checked exception write
            // declares.
            throw new IOException("Interrupted while waiting for lock");
        }
        
        LOG.fine("Settings file was written.");
        System.out.println("SOUT: Settings file was written. Logging Sub System still alive?");
    }
}
