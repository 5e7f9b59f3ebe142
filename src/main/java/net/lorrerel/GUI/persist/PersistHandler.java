/*
 * Contract for objects that save, restore and flush state through an exchangeable PersistStrategy.
 */
package net.lorrerel.GUI.persist;

public interface PersistHandler {


    PersistStrategy getStrategy();

    void setStrategy(PersistStrategy strategy);

    void save();

    void saveAndFlush();

    void restore() throws IncompatibleFormatException;

    void flush();
}
