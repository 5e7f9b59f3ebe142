/*
 * Registers a single setting key by one of two paths chosen by the clob flag. Ordinary keys are
 * delegated to the typed property registration with a one-entry map. Streamed keys are created on
 * the server by opening and closing an empty property stream and then deleting that stream.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.RegisterPropertiesCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.RegisterSettingReponse;
import net.lorrerel.JXDK.connection.requests.RegisterSettingRequest;

public class AbRegisterSettingRequest extends RegisterSettingRequest {
    private AbRequestFactory requests;
    public AbRegisterSettingRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public RegisterSettingReponse execute() throws CommandFailedException {
        if (clob()) registerStreamedProperty();
        else registerNormalProperty();
        return new AbRegisterSettingReponse();
    }

    private void registerNormalProperty() throws CommandFailedException {
        // Maps the setting's value class to the typed registration kind expected by the property
        // registration request.
        RegisterPropertiesCommand.Type<?> type = RegisterPropertiesCommand.Type.forClass(type());
        requests.registerProperties().propertyMap(Collections.singletonMap(key(), type)).execute();
    }

    private void registerStreamedProperty() throws CommandFailedException {
        try {
            PropertyKey key = key();
            Map<PropertyKey, NodeProperties> result = requests.getPropertyInfo().keys(Collections.singleton(key)).execute().propertiesMap();
            // Nothing is done when the key already has property info, so repeating the
            // registration opens no new stream.
            if (result.get(key) == null) {
                // In case the path hasn't already been created
                OutputStream out = requests.propertyOuputStream().key(key).execute().stream();
                // The stream is closed before the removal command is issued for the same key.
                out.close();
                // Now remove the property stream again
                requests.removePropertyStream().key(key).execute();
            }
        } catch (IOException e) {
            // Stream failures surface as CommandFailedException, the only checked exception
            // execute declares.
            throw new CommandFailedException(e);
        }
    }
}
