/*
 * Builds the Media for a SelectionHandlerResult in the background and turns it into a
 * MediaSelection set on the model. construct waits a configurable delay, refreshes the project's
 * audio mixing settings, clears the reference media cache and runs DbCreateMediaCommand, falling
 * back to preview or empty media on failure. finished maps that outcome to a clip, shot list,
 * preview, plugin or empty selection and loads the saved user settings into it.
 */
package com.dratetro.application.event;

import com.dratetro.application.event.MediaSelectionModel.Mutable;
import com.dratetro.application.event.NodeSelectionHandler.VideoType;
import com.dratetro.application.model.DefaultInvalidDataHandler;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFactory;
import com.dratetro.editor.model.MediaSystem;
import com.dratetro.editor.model.OutOfBoundsException;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.extensions.PluginNode;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.audio.AudioMixingSettings;
import net.lorrerel.JXDK.commands.audio.AudioSettingsXmlParser;
import net.lorrerel.JXDK.commands.audio.GetAudioMixingXmlFromDbCommand;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.lorrerel.common.job.Dispatchers;

class ResolveSelectionJob extends AvidSwingWorker<Media> {
    
    private static final Logger LOG = Logger.getLogger(ResolveSelectionJob.class.getName());
    private final SelectionHandlerResult result;
    
    private final Mutable mgr;
    /**
     * finished compares against EMPTY_MEDIA by identity, so construct must return this very
     * instance to signal an empty selection.
     */
    private final MediaSelection EMPTY_MEDIA_SELECTION = MediaSelection.EMPTY_SELECTION;
    private final Media EMPTY_MEDIA = EMPTY_MEDIA_SELECTION.getMedia();
    /**
     * Read once when the class loads; it defaults to 500 ms when the key is absent.
     */
    private static final long DELAY = Configuration.getInstance().getLong(
            "MediaSelection.NodeSelectionHandler.Delay.millis", 500);
    
    /**
     * One executor shared by every instance, since each constructor passes it to super;
     * NodeSelectionHandler's playback worker uses it too.
     */
    static final ExecutorService ID = Dispatchers.createQueue();
    private final PersistStrategy userSettings;
    
    public ResolveSelectionJob(Mutable selectionModel, SelectionHandlerResult result, PersistStrategy userSettings) {
        super(ID);
        
        if(selectionModel == null) {
            throw new NullPointerException("selectionModel");
        }
        if(result == null) {
            throw new NullPointerException("result");
        }
        if(userSettings == null) {
            throw new NullPointerException("userSettings");
        }
        this.result = result;
        this.mgr = selectionModel;
        this.userSettings = userSettings;
    }

    @Override
    public Media construct() throws Exception {
        Thread.sleep(DELAY);
        // Unknown and Plugin results skip media creation and return null, which finished turns
        // into a preview or plugin selection.
        if(result.getType() != VideoType.Unknown && result.getType() != VideoType.Plugin) {
            System.gc();
            updateAudioSettings(result.getNode());
            try {
                MediaSystem.getDefaultRefMediaCache().clear();
                DbCreateMediaCommand command = DbCreateMediaCommand.create();
                command.setInvalidDataHandler(new DefaultInvalidDataHandler());
                // Builds the media from the originally selected node, not the resolved target.
                return command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, result.getNode());
            } catch (OutOfBoundsException ex) {
                LOG.log(Level.SEVERE, "", ex);
                return MediaFactory.createPreviewNodeMedia((DbNode) result.getNode());
            } catch (PropertyException ex) {
                LOG.log(Level.SEVERE, "", ex);
                return MediaFactory.createPreviewNodeMedia((DbNode) result.getNode());
            } catch (CommandFailedException ex) {
                // Invalid clip or inactive connection: select the EmptyMediaSelection
                if (ex instanceof ConnectionNotOpenException || ex instanceof ObjectNotFoundException) {
                    LOG.log(Level.WARNING, "ResolveSelectionJob.construct() -  DbCreateMediaCommand has exception. " +
                            "The clip is not valid (moved or deleted?) or connection is not active ", ex);
                    return EMPTY_MEDIA;
                } else {
                    // Other command failures go to handleException and then fall through to
                    // preview media below.
                    handleException(ex);
                }
            } catch (Exception ex) {
                handleException(ex);
            }
            return MediaFactory.createPreviewNodeMedia((DbNode) result.getNode());
        }
        return null;
    }

    @Override
    public void finished() {
        // Real media becomes a clip, shot list or preview selection; EMPTY_MEDIA becomes the empty
        // selection; null becomes a plugin selection for Plugin results and a preview selection
        // otherwise.
        final int prevPlayerState = result.getPrevPlayerState();
        Media selection = get();
        if(selection != null && selection != EMPTY_MEDIA) { 
            MediaSelection mediaSelection = selection.accept(new DefaultMediaVisitor<MediaSelection>() {

                @Override
                public MediaSelection visitClip(Clip media) {
                    ClipMediaSelection selection = new ClipMediaSelection(media);
                    selection.properties()
                            .setPrevPlayerState(prevPlayerState);
                    return selection;
                }

                @Override
                public MediaSelection visitSholist(Shotlist media) {
                    ShotlistMediaSelection selection = ShotlistMediaSelection.createDefault(media);
                    selection.properties()
                             .setPrevPlayerState(prevPlayerState);
                    return selection;
                }

                @Override
                public MediaSelection visitMedia(Media media) {
                    // Media that is neither a clip nor a shot list, such as the preview media from
                    // construct's fallbacks, is shown as a preview of the original node.
                    return new PreviewMediaSelection((DbNode) result.getNode());
                }
            });
            // Settings that NodeSelectionHandler saved from the outgoing selection are applied
            // before the selection is published.
            mediaSelection.loadUserSettings(userSettings);
            mgr.setSelection(mediaSelection);
        } else if(selection != null) {
            mgr.setSelection(EMPTY_MEDIA_SELECTION);
        } else if(result.getType() == VideoType.Plugin) {
            mgr.setSelection(new PluginMediaSelection((PluginNode)result.getNode()));
        } else {
            mgr.setSelection(new PreviewMediaSelection((DbNode) result.getNode()));
        }
    }
    
    /**
     * Skips all database work when a local audio profile exists. Otherwise it stores the project's
     * XML, or the default settings as XML, under the database profile key. Nothing changes if the
     * project node cannot be found.
     */
    private void updateAudioSettings(Node node)
	{	
		 // if local settings exist do not load database settings
        if (AudioMixingSettings.getAudioMixingSettings("audioMixingDefaults.profile.local") != null)
        {
            return;
        } 
		
		ProjectNode pNode = getProjectNode(node);
		if (pNode == null) return;        
		pNode.getGUID().toString();
		
        Settings clientSettings = Settings.getInstance();		
		//get settings from database and store them in the client settings
        String xml = getAudioSettingsXml(pNode);
		clientSettings.set("audioMixingDefaults.profile.database", xml);
    }
    
    /**
     * Returns null after logging when the project lookup fails.
     */
    private ProjectNode getProjectNode(Node node)
	{
		try
		{
			return JXDKUtilities.getProjectNode(node);
		}
		catch (CommandFailedException e)
		{	
			LOG.log(Level.SEVERE, "Error resolving ProjectNode.", e);
			return null;
		}	
    }

    /**
     * Falls back to the default settings serialized as XML when the command returns null or
     * throws.
     */
    private String getAudioSettingsXml(ProjectNode node)
	{
		try
		{
			String xml = GetAudioMixingXmlFromDbCommand.create()
					.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
			if (xml != null) return xml;
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Error getting audio settings XML.", e);
		}
		return AudioSettingsXmlParser.getXmlFromSettings(AudioMixingSettings.getDefaultSettings());
	}
}
