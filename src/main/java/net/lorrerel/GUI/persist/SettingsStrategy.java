package net.lorrerel.GUI.persist;

import net.lorrerel.common.Settings;

/**
 * Stores values in a Settings object under mainKey + key, so each main key acts as a namespace
 * within it.
 */
public class SettingsStrategy implements PersistStrategy {

    private String mainKey;
    private Settings settings;

    /**
     * Constructor. Uses an empty main key and the default Settings object when
     * reading properties.
     */
    public SettingsStrategy() {
        // With an empty main key, keys are used as given.
        this("");
    }

    /**
     * Constructor. Uses the default Settings object when reading properties.
     * @param mainKey the key that defines the node to read/write from
     */
    public SettingsStrategy(String mainKey) {
        // Every strategy built this way shares the same Settings instance.
        this(mainKey, Settings.getInstance());
    }

    /**
     * Constructor.
     * @param mainKey the key that defines the node to read/write from
     * @param settings the Settings object properties will be read from
     */
    public SettingsStrategy(String mainKey, Settings settings) {
        // Both setters reject null, so neither field is ever null after construction.
        setMainKey(mainKey);
        setSettings(settings);
    }

    /**
     * Gets the main key
     * @return the main key prefixed to every key
     */
    public String getMainKey() {
        return mainKey;
    }

    /**
     * Gets the underlying Settings object used when reading properties
     * @return the underlying Settings object used when reading properties
     */
    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        if (settings == null)
            throw new NullPointerException("settings");
        this.settings = settings;
    }

    public void setMainKey(String mainKey) {
        if (mainKey == null)
            throw new NullPointerException("mainKey");
        this.mainKey = mainKey;
    }

    private String getFullKey(String key) {
        if (key == null)
            throw new NullPointerException("key");
        // Plain concatenation with no separator. Main key "frame." and key "x" give "frame.x", but
        // main key "frame" gives "framex".
        return getMainKey() + key;
    }

    public void put(String key, boolean value) {
        getSettings().set(getFullKey(key), value);
    }

    public void put(String key, int value) {
        getSettings().set(getFullKey(key), value);
    }

    public void put(String key, double value) {
        getSettings().set(getFullKey(key), value);
    }

    public void put(String key, long value) {
        getSettings().set(getFullKey(key), value);
    }

    public void put(String key, String value) {
        getSettings().set(getFullKey(key), value);
    }

    public boolean getBoolean(String key, boolean def) {
        return getSettings().getBoolean(getFullKey(key), def);
    }

    public long getLong(String key, long def) {
        return getSettings().getLong(getFullKey(key), def);
    }

    public String get(String key, String def) {
        // Read as Object so that a stored value of another type returns def instead of failing.
        final Object value = getSettings().get(Object.class, getFullKey(key), def);
        if (value instanceof String) {
            return (String)value;
        }
        return def;
    }

    public double getDouble(String key, double def) {
        return getSettings().getDouble(getFullKey(key), def);
    }

    public int getInt(String key, int def) {
        return getSettings().getInt(getFullKey(key), def);
    }

    public Object fromXml(String key) throws IncompatibleFormatException {
        // A missing key gives null, which fromXml returns as null.
        final String xml = getSettings().getString(getFullKey(key), null);
        return PersistUtilities.fromXml(xml);
    }

    public void toXml(String key, Object value) {
        final String xml = PersistUtilities.toXml(value);
        getSettings().set(getFullKey(key), xml);
    }

    /**
     * No flush happens here. Values go straight into the Settings object when set.
     */
    public void flush() {
    }
}
