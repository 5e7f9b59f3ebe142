/*
 * Command that loads a project's audio mixing settings from the database through
 * GetAudioMixingXmlFromDbCommand and parses them into an AudioMixingSettings result. When nothing
 * is stored it gives the built-in defaults, and when the stored XML cannot be parsed it fails the
 * command.
 */
package net.lorrerel.JXDK.commands.audio;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class GetAudioMixingSettingsCommand extends AbstractCommand<AudioMixingSettings>
{
    private static final Logger LOG = Logger.getLogger(GetAudioMixingSettingsCommand.class.getName());
    
    public static GetAudioMixingSettingsCommand create()
    {
        return new GetAudioMixingSettingsCommand();
    }
    
    @Override
    protected AbstractVisitorCommand<AudioMixingSettings> internalCommand()
    {
        return new AbstractVisitorCommand<AudioMixingSettings>()
        {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                AudioMixingSettings settings = getSettings(node);
                // Unlike AudioMixingSettings.getAudioMixingSettings, a stored profile with mixing
                // off is returned as is, not replaced.
                setResult(settings);
            }

            private AudioMixingSettings getSettings(ProjectNode node) throws CommandFailedException,
                    OperationVetoException
            {
                String xml = GetAudioMixingXmlFromDbCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                
                // The XML command also gives null after its own read errors, so this branch
                // handles both a missing setting and a failed read.
                if (xml == null)
                {
                    LOG.fine("No audio mixing settings found; returning default settings.");
                    return AudioMixingSettings.getDefaultSettings();
                }
                        
                try
                {
                    return AudioSettingsXmlParser.getSettingsFromXml(xml); 
                }
                catch (Exception e)
                {
                    LOG.severe("XML parsing error: " + e.getMessage());
                    throw new CommandFailedException(e);
                }
            }
        };
    }
}
