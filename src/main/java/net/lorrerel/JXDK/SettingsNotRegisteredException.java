/*
 * Command failure for a property key that has no registered settings; the key forms the message
 * and stays retrievable.
 */
package net.lorrerel.JXDK;

public class SettingsNotRegisteredException extends CommandFailedException {
    private final PropertyKey key;

    public SettingsNotRegisteredException(PropertyKey key) {
        super(key.toString());
        this.key = key;
    }
    
    public PropertyKey getKey() {
        return key;
    }
}
