/*
 * Stores values in a java.util.prefs Preferences node, by default a child of a per-class node
 * under the user root; each getter and put maps directly to the matching Preferences call, and XML
 * values are stored as strings.
 */
package net.lorrerel.GUI.persist;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesStrategy
    implements PersistStrategy
{

    /**
     * Class.toString() yields "class " followed by the fully qualified name, so that text names
     * the shared parent node.
     */
    private static final String ROOT_NAME = PreferencesStrategy.class.toString();

    private Preferences node;

    public PreferencesStrategy(String nodeKey) {
        this(Preferences.userRoot().node(ROOT_NAME).node(nodeKey));
    }

    public PreferencesStrategy(Preferences node) {
        setNode(node);
    }

    protected Preferences getNode() {
        return node;
    }

    protected void setNode(Preferences node) {
        if (node == null) throw new NullPointerException("node");
        this.node = node;
    }

    public String get(String key, String def) {
        return getNode().get(key, def);
    }

    public int getInt(String key, int def) {
        return getNode().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getNode().getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return getNode().getBoolean(key, def);
    }

    public double getDouble(String key, double def) {
        return getNode().getDouble(key, def);
    }

    public void put(String mainKey, String value) {
        getNode().put(mainKey, value);
    }

    public void put(String key, int value) {
        getNode().putInt(key, value);
    }

    public void put(String key, long value) {
        getNode().putLong(key, value);
    }

    public void put(String key, boolean value) {
        getNode().putBoolean(key, value);
    }

    public void put(String key, double value) {
        getNode().putDouble(key, value);
    }

    /**
     * Preferences.flush throws a checked BackingStoreException, which the interface's flush cannot
     * declare, so it is rethrown as an IllegalStateException keeping the original as its cause.
     */
    public void flush() {
        try {
            this.node.flush();
        } catch (BackingStoreException e) {
            IllegalStateException ise = new IllegalStateException(e.getMessage());
            ise.initCause(e);
            throw ise;
        }
    }

    public Object fromXml(String key) throws IncompatibleFormatException {
        final String xml = getNode().get(key, null);
        return PersistUtilities.fromXml(xml);
    }

    public void toXml(String key, Object value) {
        // A null value gives a null XML string, and Preferences.put throws NullPointerException
        // for a null value, so value must be non-null here.
        final String xml = PersistUtilities.toXml(value);
        getNode().put(key, xml);
    }
}
