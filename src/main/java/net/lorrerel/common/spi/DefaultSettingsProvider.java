package net.lorrerel.common.spi;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the SettingsProvider using a File.
 * All setting are loaded from file on creation of this provider
 * and written back to disk when the JVM exits.
 * The file will not be updated on any other access.
 */
class DefaultSettingsProvider extends SettingsProvider {

    private static final Logger LOG = 
                Logger.getLogger(DefaultSettingsProvider.class.getName());
    
    /**
     * load() never returns null; on a missing or unreadable file it yields an empty synchronized
     * map.
     */
    private final Map<Object, Object> settings = SettingFileHandler.load();

    /** 
     * Creates new Settings.
     * If the a settings file exists, its contents will be considered.
     */
    public DefaultSettingsProvider(){
        // The map is written only from this hook, so values put after JVM shutdown begins, or lost
        // on a crash or kill, never reach the file.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run(){
                try {
                    SettingFileHandler.write(settings);
                } catch (Throwable e){
                    LOG.log(Level.SEVERE, "Can't write settings to " + SettingFileHandler.getFile() + ".", e);
                }
            }
        });
    }

    @Override
    public Object get(Object key) {
        return settings.get(key);
    }

    @Override
    public void put(Object key, Object value) {
        settings.put(key, value);
    }

    @Override
    public void remove(Object key) {
        settings.remove(key);
    }



}
