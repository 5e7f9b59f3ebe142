/*
 * Lazily created singleton for a console properties file in the preferences folder. Defaults are
 * set in memory first and the file's contents are loaded over them; an empty file gets the
 * defaults written. readProperty reloads the file on every call, and writeProperty rewrites the
 * whole file.
 */
package net.lorrerel.console;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;

public class PropertyFile
{
    private FileOutputStream out;
    private FileInputStream in;
    private Properties consoleProps;
    private File propFile;
    private static PropertyFile globalInstance = null;


    /**
     * Created on first call; if the constructor throws, globalInstance stays null and the next
     * call tries again.
     */
    public static PropertyFile getInstance() throws FileNotFoundException, IOException
    {
        if (globalInstance == null)
        {
            globalInstance = new PropertyFile();
        }

        return globalInstance;
    }


    private PropertyFile() throws FileNotFoundException, IOException
    {
        // Falls back to "console.properties" when the configuration key is absent.
        String fileName = Configuration.getInstance().getString("net.lorrerel.console.PropertyFile.fileName", "console.properties");
        File appData = FileUtilities.getPreferencesFolder(true);

        propFile = new File(appData, fileName);
        if (!propFile.exists())
        {
            // Ensures the file exists so the following load does not fail with
            // FileNotFoundException.
            propFile.createNewFile();
        }
        // Defaults go in before loading, so file values override them and missing keys keep them;
        // for example, an absent SessionTimeout stays "900".
        consoleProps = new Properties();
        consoleProps.setProperty("SessionTimeout", "900");
        consoleProps.setProperty("JXDKBridgeTimeout", "900");
        consoleProps.setProperty("VerboseLevel", "0");
        consoleProps.setProperty("DebugToLog", "false");
        readProperties();

        // Only a new or empty file gets the defaults written out.
        if (propFile.length() == 0)
        {
            writeProperties();
        }
    }


    protected synchronized void writeProperties() throws FileNotFoundException, IOException
    {
        // Opened without append, so each write replaces the whole file with the current in-memory
        // properties.
        out = new FileOutputStream(propFile.getPath(), false);
        consoleProps.store(out, "");
    }


    protected synchronized void readProperties() throws FileNotFoundException, IOException
    {
        in = new FileInputStream(propFile);
        consoleProps.load(in);
    }


    public synchronized void writeProperty(String key, String value) throws FileNotFoundException, IOException
    {
        consoleProps.setProperty(key, value);
        writeProperties();
    }


    public synchronized String readProperty(String key) throws FileNotFoundException, IOException
    {
        // Loads on top of the in-memory values, so a key removed from the file keeps its earlier
        // value here.
        readProperties();
        return consoleProps.getProperty(key);
    }


    /**
     * Not synchronized; enumerates the live in-memory keys without reloading the file.
     */
    public Enumeration getKeys()
    {
        return consoleProps.keys();
    }


    public String toString()
    {
        return getClass().getName() + " [" + propFile + "] [" + consoleProps + "]]";
    }
}
