package net.lorrerel.GUI.persist;

/**
 * Persist strategy that stores nothing: reads give the defaults, writes are dropped.
 */
public final class NullStrategy implements PersistStrategy {

    private static final NullStrategy INSTANCE = new NullStrategy();

    private NullStrategy() {
    }

    public static NullStrategy getInstance() {
        return INSTANCE;
    }

    public String get(String key, String def) {
        return def;
    }

    public int getInt(String key, int def) {
        return def;
    }

    public long getLong(String key, long def) {
        return def;
    }

    public boolean getBoolean(String key, boolean def) {
        return def;
    }

    public double getDouble(String key, double def) {
        return def;
    }

    public void put(String key, String value) {
    }

    public void put(String key, int value) {
    }

    public void put(String key, long value) {
    }

    public void put(String key, boolean value) {
    }

    public void put(String key, double value) {
    }

    public Object fromXml(String key) {
        return null;
    }

    public void toXml(String key, Object value) {
    }

    public void flush() {
    }
}
