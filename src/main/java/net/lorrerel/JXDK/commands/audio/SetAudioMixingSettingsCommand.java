/*
 * Command that saves audio mixing settings for a project as XML under the same property key that
 * GetAudioMixingXmlFromDbCommand reads. It serializes the settings with AudioSettingsXmlParser and
 * writes them through SetSettingsCommand. If the key is not yet registered in the database, it
 * registers the key as a String setting and tries again, but only when mixing is enabled; saving
 * disabled settings never creates the key.
 */
package net.lorrerel.JXDK.commands.audio;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;
import net.lorrerel.JXDK.commands.SetSettingsCommand;

public class SetAudioMixingSettingsCommand extends AbstractCommand<Void>
{
    private static final Logger LOG = Logger.getLogger(SetAudioMixingSettingsCommand.class.getName());
    
    /**
     * May be null; the serializer then gives a null XML value, and the check before registration
     * treats null like disabled settings.
     */
    private AudioMixingSettings settings;
    
    private SetAudioMixingSettingsCommand(AudioMixingSettings settings)
    {
        this.settings = settings;
    }
    
    public static SetAudioMixingSettingsCommand create(AudioMixingSettings settings)
    {
        return new SetAudioMixingSettingsCommand(settings);
    }
    
    @Override
    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {        
                // A one-entry map, since SetSettingsCommand takes a map of keys to values.
                Map<PropertyKey, Object> map = new HashMap<PropertyKey, Object>();
                map.put(PropertyKey.get("com.dratetro.workgroup.settings.Assist.LocalAudioMixDefault"), 
                        AudioSettingsXmlParser.getXmlFromSettings(settings));

                setSetting(node, map);
            }

            // Recursive on purpose: after registering the key it calls itself again to store the
            // same map.
            private void setSetting(Node node, Map<PropertyKey, Object> map) throws CommandFailedException,
                    OperationVetoException
            {
                try
                {
                    SetSettingsCommand.create(map).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                    
                    LOG.fine("Audio mixing default settings successfully saved to DB.");
                }
                catch (SettingsNotRegisteredException e)
                {
                    // Registration happens only for enabled settings, so a project that never
                    // turns mixing on keeps no entry, and loading then falls back to the defaults.
                    if (settings != null && settings.isAudioMixingEnabled())
                    {
                        // The key must be registered before the retry; otherwise the retry would
                        // throw the same exception again.
                        RegisterSettingCommand.create(e.getKey(), String.class).execute(
                                ResponseHandler.NULL_RESPONSE_HANDLER, node);

                        setSetting(node, map);

                        LOG.fine("Audio mixing default settings registered and saved to DB.");
                    }
                    else
                    {
                        // The exception is swallowed here, so the command finishes normally even
                        // though nothing was stored.
                        LOG.fine("New audio mixing default settings were not created in the DB, because the feature is disabled.");
                    }               
                }
            }
        };
    }
}
