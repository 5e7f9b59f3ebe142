/*
 * Command that reads the raw audio mixing XML string for a project from the database-backed
 * settings. It asks GetSettingsCommand for a single property key and returns its string value. A
 * null node, an unregistered key or any other failure all give a null result instead of an
 * exception, so callers cannot tell a missing setting from a failed read.
 */
package net.lorrerel.JXDK.commands.audio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetSettingsCommand;

public class GetAudioMixingXmlFromDbCommand extends AbstractCommand<String>
{
    private static final Logger LOG = Logger.getLogger(GetAudioMixingXmlFromDbCommand.class.getName());

    public static GetAudioMixingXmlFromDbCommand create()
    {
        return new GetAudioMixingXmlFromDbCommand();
    }

    @Override
    protected AbstractVisitorCommand<String> internalCommand()
    {
        return new AbstractVisitorCommand<String>()
        {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                String xml = getXml(node);
                setResult(xml);
            }

            private String getXml(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                if (node == null)
                {
                    return null;
                }
                
                // This is the same key SetAudioMixingSettingsCommand writes to, so saving and
                // loading go through one stored value.
                PropertyKey key = PropertyKey.get("com.dratetro.workgroup.settings.Assist.LocalAudioMixDefault");
                Collection<PropertyKey> keys = new ArrayList<PropertyKey>();
                keys.add(key);

                try
                {
                    // setDirect(false) is passed to the settings command together with the one-key
                    // collection; the key's string value is taken from the returned map.
                    PropertyMap map = GetSettingsCommand.create(keys).setDirect(false)
                            .execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);

                    LOG.fine("Audio settings XML loaded from DB.");

                    return map.getString(key);
                }
                catch (SettingsNotRegisteredException e)
                {                    
                    LOG.fine("Audio settings XML not found.");
                }
                catch (Exception e)
                {                    
                    // Other errors are only logged and fall through to the null return, so the
                    // caller continues as if nothing were stored.
                    LOG.severe("Exception at reading audio settings XML: " + e);
                }

                return null;
            }
        };
    }    
}
