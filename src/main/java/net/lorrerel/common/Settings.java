package net.lorrerel.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.lorrerel.common.spi.SettingsProvider;

import org.jetbrains.annotations.NonNls;

/**
 * A single process-wide store in front of the SettingsProvider. Every successful set notifies the
 * registered listeners.
 */
public class Settings {
    private static Settings instance = null;

    private final PropertyChangeSupport propertyChangeSupport;
    /**
     * The provider is fetched once when the singleton is created. Providers set up later are not
     * picked up.
     */
    private final SettingsProvider provider = SettingsProvider.getProvider();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public synchronized static Settings getInstance() {
        // The method is synchronized so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Initializes the Settings object. The class is a singleton; values are read from and
     * written to the {@link SettingsProvider}.
     */
    private Settings() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Returns the value for a given key.
     *
     * @param type key type
     * @param key the key to be searched
     * @return <code>null</code> if the key was not found in the store
     */
    public <T> T get(Class<T> type, @NonNls String key) {
        // Throws ClassCastException if the stored value has a different type, for example asking
        // for Integer when a Long was stored.
        return type.cast(provider.get(key));
    }

    /**
     * Returns the value for a given key. If the value corresponding
     * to the key is <code>null</code>, then defaultValue is returned
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return value corresponding to the key
     */
    public <T> T get(Class<T> type, @NonNls String key, @NonNls T defaultValue) {
        T value = get(type, key);
        return (value != null)? value : defaultValue;
    }
    /**
     * Returns the value of a key as a string. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the string of the value corresponding to <code>key</code>.
     */
    public String getString(@NonNls String key, @NonNls String defaultValue) {
        return get(String.class, key, defaultValue);
    }

    /**
     * Returns the value of a key as an int. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the int of the value corresponding to <code>key</code>.
     */
    public int getInt(@NonNls String key, int defaultValue) {
        // A stored value of another numeric type, such as a Long, is not converted and throws
        // ClassCastException.
        return get(Integer.class, key, defaultValue);
    }

    /**
     * Returns the value of a key as a long. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the long of the value corresponding to <code>key</code>.
     */
    public long getLong(@NonNls String key, long defaultValue) {
        return get(Long.class, key, defaultValue);
    }

    /**
     * Returns the value of a key as a boolean. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the boolean of the value corresponding to <code>key</code>.
     */
    public boolean getBoolean(@NonNls String key, boolean defaultValue) {
        return get(Boolean.class, key, defaultValue);
    }

    /**
     * Returns the value of a key as a float. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the float of the value corresponding to <code>key</code>.
     */
    public float getFloat(@NonNls String key, float defaultValue) {
        return get(Float.class, key, defaultValue);
    }

   /**
     * Returns the value of a key as a double. If not value is found, default value will be returned.
     *
     * @param key          the key to be searched
     * @param defaultValue the value to be returned if the value corresponding to the key is <code>null</code>.
     * @return the double of the value corresponding to <code>key</code>.
     */
    public double getDouble(@NonNls String key, double defaultValue) {
        return get(Double.class, key, defaultValue);
    }

    /**
     * Saves a (object) value for a given key.
     * @param key   the key to be set
     * @param value the value to set; must be serializable
     */
    public void set(@NonNls String key, @NonNls Object value) {
        // Null keys and values are refused, so a listener never receives a null new value from
        // this method.
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (!(value instanceof Serializable)) {
            throw new IllegalArgumentException("value " + value + " not serializable (key=" + key + ")");
        }

        // A value can implement Serializable but still hold fields that are not serializable. Only
        // debug mode test-writes it to catch that early.
        if (Configuration.getInstance().isDebug()) {
             // Consistency check for serializability
            try {
                final ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
                try {
                    out.writeObject(key);
                } catch (NotSerializableException ex) {
                    IllegalArgumentException iae = new IllegalArgumentException("key " + key + " not serializable");
                    iae.initCause(ex);
                    throw iae;
                }
                try {
                    out.writeObject(value);
                } catch (NotSerializableException ex) {
                    IllegalArgumentException iae = new IllegalArgumentException("value " + value + " not serializable");
                    iae.initCause(ex);
                    throw iae;
                }
            } catch (IOException ex) {
                // Shouldn't happen with ByteArrayOutputStream.
                throw new AssertionError(ex);
            }
        }

        // The old value is read before put so the change event can carry it. PropertyChangeSupport
        // does not fire when old and new values are equal and not null.
        final Object oldValue = provider.get(key);
        provider.put(key, value);
        propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }

    /**
     * Sets an int value for a key.
     *
     * @param key   the key to be searched
     * @param value the value to set
     */
    public void set(@NonNls String key, int value) {
        set(key, Integer.valueOf(value));
    }

    /**
     * Sets a long value for a key.
     *
     * @param key the key to be searched
     * @param value the value to set
     */
    public void set(@NonNls String key, long value) {
        set(key, Long.valueOf(value));
    }

    /**
     * Sets a boolean value for a key.
     *
     * @param key   the key to be searched
     * @param value the value to set
     */
    public void set(@NonNls String key, boolean value) {
        set(key, Boolean.valueOf(value));
    }

    /**
     * Sets a float value for a key.
     *
     * @param key   the key to be searched
     * @param value the value to set
     */
    public void set(@NonNls String key, float value) {
        set(key, Float.valueOf(value));
    }

    /**
     * Sets a double value for a key.
     *
     * @param key   the key to be searched
     * @param value the value to set
     */
    public void set(@NonNls String key, double value) {
        set(key, Double.valueOf(value));
    }

    /**
     * Removing a value fires no property change event, so listeners are not told.
     */
    public void remove(@NonNls String key) {
        provider.remove(key);
    }
    
}
