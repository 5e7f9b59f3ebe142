package net.lorrerel.JXDK.commands;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;

/**
 * Reads and writes single settings of a node (usually a project) on the server.
 */
public final class SettingsUtilities {
    /**
     * Static helpers only; no instances.
     */
    private SettingsUtilities() {
    }

    /**
     * @throws NullPointerException if the collection or one of its keys is null
     */
    public static void validateKeys(Collection<PropertyKey> keys) {
        if (keys == null) {
            throw new NullPointerException("keys");
        }
        for (PropertyKey key : keys) {
            if (key == null) {
                throw new NullPointerException("key");
            }
        }
    }

    /**
     * @return the value of the setting, or null when it is not set or not registered
     */
    public static <T> T getSetting(Node node, PropertyKey key, Class<T> type) throws CommandFailedException {
        try {
            PropertyMap settings = GetSettingsCommand.createFromSingle(key).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
            // the map holds the wire values (a Boolean comes as "1"); its converter gives the typed ones
            Object value = settings.getObject(key, null);
            // Boolean, Integer and String go through the map's typed getters, so a wire "1" comes
            // back as TRUE. Any other type gets the raw value. A value that is not of the asked
            // type makes type.cast throw ClassCastException. An unset value stays null.
            return type.cast(value == null ? null : type == Boolean.class ? Boolean.valueOf(settings.getBoolean(key))
                    : type == Integer.class ? Integer.valueOf(settings.getInt(key))
                    : type == String.class ? settings.getString(key) : value);
        } catch (SettingsNotRegisteredException e) {
            // An unregistered setting reads the same as an unset one.
            return null;
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }

    /**
     * Writes the setting; a setting that is not registered yet is registered with the type of the
     * value first.
     */
    public static void setSetting(Node node, PropertyKey key, Object value) throws CommandFailedException {
        // Built once so that the retry after registering sends the same single-entry map.
        SetSettingsCommand command = SetSettingsCommand.create(Collections.singletonMap(key, value));
        try {
            try {
                command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
            } catch (SettingsNotRegisteredException e) {
                // value must not be null here: its runtime class is the type the setting is
                // registered with.
                RegisterSettingCommand.create(key, value.getClass()).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                // Retried once, after the registration.
                command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
            }
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }
}
