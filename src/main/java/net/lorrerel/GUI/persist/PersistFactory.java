/*
 * Static entry point that turns a key into a new SettingsStrategy by delegating to one shared
 * factory instance.
 */
package net.lorrerel.GUI.persist;

public class PersistFactory {
    
    private static final PersistFactory singleton = new PersistFactory();

    protected PersistFactory() {}

    protected PersistStrategy internalCreateStrategy(String key) {
        return new SettingsStrategy(key);
    }

    public static PersistStrategy createStrategy(String key) {
        return singleton.internalCreateStrategy(key);
    }


}
