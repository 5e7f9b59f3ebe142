/*
 * Typed key-value store used by persist handlers; each getter takes a default for absent keys,
 * fromXml and toXml store whole objects as XML strings, and flush pushes pending writes to a
 * backing store where one exists.
 */
package net.lorrerel.GUI.persist;

import org.jetbrains.annotations.NonNls;

/**
 * Strategy for reading and writing persisted values by key.
 */
public interface PersistStrategy {

    String get(@NonNls String key, @NonNls String def);

    int getInt(@NonNls String key, @NonNls int def);

    long getLong(@NonNls String key, @NonNls long def);

    boolean getBoolean(@NonNls String key, @NonNls boolean def);

    double getDouble(@NonNls String key, @NonNls double def);

    void put(@NonNls String key, @NonNls String value);

    void put(@NonNls String key, @NonNls int value);

    void put(@NonNls String key, @NonNls long value);

    void put(@NonNls String key, @NonNls boolean value);

    void put(@NonNls String key, @NonNls double value);

    Object fromXml(@NonNls String key) throws IncompatibleFormatException;

    void toXml(@NonNls String key, @NonNls Object value);

    void flush();

}
