package net.lorrerel.common.activation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileTypeMap;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.ResourceUtilities;

/** Loads and initializes the JavaBeans activation framework. The framework
 *  consists of three concepts, the file type to MIME type mapping,
 *  the MIME type to application association, and the MIME type to
 *  data handler mapping. For the first two concepts, this loader uses
 *  four maps: the user, client, and default mappings, plus
 *  a merged list of those in priority order. Thus, if a mapping is not found
 *  in the user's map, then it will be looked for in the client's map.
 *  If not found in the client's map, then it will be looked for in the default
 *  map.
 */
public class ActivationLoader {

    private static final String RESOURCE_DIR =
            "resources/activation/";

    private MutableCommandMap userCommandMap;
    private MutableMailcapCommandMap clientCommandMap;
    private MutableMailcapCommandMap defaultCommandMap;

    private CommandMapList commandMapList;

    private MutableMimetypesFileTypeMap userFileTypeMap;
    private MutableMimetypesFileTypeMap clientFileTypeMap;
    private MutableMimetypesFileTypeMap defaultFileTypeMap;

    private MimetypesFileTypeMapList fileTypeMapList;

    /**
     * The singleton is built when this class is initialized, so first use of the class replaces
     * the JVM-wide default command map and file type map and installs the data content handler
     * factory.
     */
    private static final ActivationLoader instance =
            new ActivationLoader();

    /** Creates a new instance of ActivationLoader. */
    public ActivationLoader() {
        // DataHandler accepts a content handler factory only once per JVM, so a second
        // construction of this class fails in the last of these steps.
        initCommandMap();
        initFileTypeMap();
        initDataContentHandlerFactory();
    }

    /** Retrieves the activation loader singleton.
     *  @return The activation loader
     */
    public static ActivationLoader getInstance() {
        return instance;
    }

    /** Retrieves the file type map with user property settings.
     *  @return The user file type map
     */
    public MutableMimetypesFileTypeMap getUserFileTypeMap() {
        return userFileTypeMap;
    }

    /** Retrieves the command map with user property settings.
     *  @return The user command map
     */
    public MutableCommandMap getUserCommandMap() {
        return userCommandMap;
    }

    private void initCommandMap() {
        String fileName =
                Configuration.getInstance().getString(
                        "net.lorrerel.common.activation.ActivationUtilities.commandMap",
                        "commandMap.properties");

        File userFile = getUserFile(fileName);
        // Only the user map is given a file path, so only it can be stored back; the client and
        // default maps are built with null and filled from streams.
        userCommandMap =
                new MutableMailcapCommandMap(userFile.getAbsolutePath());
        File clientFile = new File(PluginLoader.getClientDir(), fileName);
        clientCommandMap = new MutableMailcapCommandMap(null);
        // A missing or unreadable client file leaves the client map empty and does not stop
        // startup.
        try {
            clientCommandMap.read(new FileInputStream(clientFile));
        }
        catch (IOException ex) {
            /* ignore missing file. */
        }
        defaultCommandMap = new MutableMailcapCommandMap(null);
        try {
            // The packaged defaults come from a classpath resource; an IOException leaves this map
            // empty.
            defaultCommandMap.read(
                    ResourceUtilities.getResourceInputStream(
                    RESOURCE_DIR + fileName));
        }
        catch (IOException ex) {
            /* ignore missing file. */
        }
        // The order of addition is the lookup priority: user, then client, then packaged defaults.
        // Each map is wrapped, so its x-* wildcard fallbacks are searched before the next map is
        // tried.
        commandMapList = new CommandMapList();
        commandMapList.addCommandMap(new DefaultingCommandMap(userCommandMap));
        commandMapList.addCommandMap(new DefaultingCommandMap(clientCommandMap));
        commandMapList.addCommandMap(new DefaultingCommandMap(defaultCommandMap));
        CommandMap.setDefaultCommandMap(commandMapList);
    }

    private static File getUserFile(String fileName) {
        File appData = FileUtilities.getPreferencesFolder(true);
        return new File(appData, fileName);
    }

    private void initFileTypeMap() {
        String fileName =
                Configuration.getInstance().getString(
                        "net.lorrerel.common.activation.ActivationUtilities.fileTypeMap",
                        "fileTypeMap.properties");

        File userFile = getUserFile(fileName);
        userFileTypeMap =
                new MutableMimetypesFileTypeMap(userFile.getAbsolutePath());
        File clientFile = new File(PluginLoader.getClientDir(), fileName);
        clientFileTypeMap = new MutableMimetypesFileTypeMap(null);
        try {
            clientFileTypeMap.read(new FileInputStream(clientFile));
        }
        catch (IOException ex) {
            /* ignore missing file. */
        }
        defaultFileTypeMap = new MutableMimetypesFileTypeMap(null);
        try {
            defaultFileTypeMap.read(
                    ResourceUtilities.getResourceInputStream(
                    RESOURCE_DIR + fileName));
        }
        catch (IOException ex) {
            /* ignore missing file. */
        }
        // Same priority order as the command maps, but without wildcard wrappers; the list moves
        // past an application/octet-stream answer to the next map.
        fileTypeMapList = new MimetypesFileTypeMapList();
        fileTypeMapList.addFileTypeMap(userFileTypeMap);
        fileTypeMapList.addFileTypeMap(clientFileTypeMap);
        fileTypeMapList.addFileTypeMap(defaultFileTypeMap);
        
        FileTypeMap.setDefaultFileTypeMap(fileTypeMapList);
    }

    /**
     * Registers image handling JVM-wide for every type ImageIO can read.
     */
    private void initDataContentHandlerFactory() {
        DataHandler.setDataContentHandlerFactory(
               new DefaultDataContentHandlerFactory());
    }

}
