/*
 * Builds JMF players for the media view and gives each one the controls the UI expects.
 * createDefaultPlayer turns a list of video sources into a realized player inside a modifiable
 * proxy. It falls back to an offline player with a localized message when audio is unavailable,
 * the list is empty, or creation fails with NoPlayerException or ResourceUnavailableException.
 * Both real and offline players go through initAllControlls, which adds timeline, frame
 * positioning, frame grabbing, player, drag and SwcControl implementations, each only if the
 * player lacks one. Small helpers query offline state and turn a video Buffer into a
 * BufferedImage.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.swc.SwcControl;
import com.dratetro.editor.swc.SwcControlImpl;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;
import com.dratetro.streaming.media.content.PlaybackSubSystem;
import com.dratetro.streaming.media.content.audio.ClientMixer;
import com.dratetro.streaming.media.content.engine.PlayerSource;
import com.dratetro.streaming.media.protocol.StreamingDataSource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.MediaException;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.ResourceUnavailableException;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.media.util.BufferToImage;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.GUI.media.qt.media.protocol.file.QuickTimeDataSource;
import net.lorrerel.common.ImageUtilities;

public class PlayerUtils {

    private static final Logger LOG = Logger.getLogger(PlayerUtils.class.getName());

    /**
     * Only static helpers; no instances.
     */
    private PlayerUtils() {
    }

    /**
     * Passes a null message, so this offline player carries no message text.
     */
    public static ExtendedPlayer createOfflinePlayer(final VideoInfo videoInfo) {
        return createOfflinePlayer(null, videoInfo);
    }

    public static ExtendedPlayer createOfflinePlayer(final String offlineMessage, final VideoInfo videoInfo) {
        // The offline source covers the span from 0 to 1 for the given video info.
        final VideoSource source = VideoSource.createOffline(new Span(0, 1), videoInfo);
        OfflinePlayer player = new OfflinePlayer(source);
        player.realize();
        ModifiableExtendedPlayer exPlayer = PlayerProxies.createModifiablePlayer(player, source);
        // Each offline player gets its own new annotation and service model, because no timeline
        // model is passed in.
        initAllControlls(exPlayer, new DefaultAnnotationModel(new DefaultServiceModel()), source.getVideoInfo());
        // initDefaultControls has just added a fallback grabber if none existed; removing it here
        // leaves the offline player without any FrameGrabbingControl.
        final FrameGrabbingControl control = exPlayer.getControl(FrameGrabbingControl.class);
        if (control != null) {
            exPlayer.removeControl(control);
        }
        exPlayer.setOfflineMessage(offlineMessage);
        return exPlayer;
    }

    /**
     * Returns the message only when the player implements OfflinablePlayerExtension and reports
     * itself offline; every other player gives null.
     */
    public static String getOfflineMessage(ExtendedPlayer player) {
        if (player instanceof OfflinablePlayerExtension
                && ((OfflinablePlayerExtension) player).isOfflinePlayer()) {
            return ((OfflinablePlayerExtension) player).getOfflineMessage();
        } else {
            return null;
        }
    }

    /**
     * Tests the ModifiableExtendedPlayer interface, not the OfflinablePlayerExtension interface
     * that getOfflineMessage uses.
     */
    public static boolean isOfflinePlayer(ExtendedPlayer player) {
        return player instanceof ModifiableExtendedPlayer && ((ModifiableExtendedPlayer) player).isOfflinePlayer();
    }

    public static ExtendedPlayer createDefaultPlayer(List<VideoSource> sources, TimelineModel model, VideoInfo info) throws IOException, MediaException {
        // Checked first: without audio the no-audio offline player is returned even when sources
        // is null or empty.
        if (!ClientMixer.getInstance().isAudioAvailable()) {
            return createOfflinePlayer(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_audio"), info);
        }
        
        if (sources == null) {
            throw new NullPointerException("source");
        }

        // An empty list gives an offline player with no message.
        if (sources.isEmpty()) {
            return createOfflinePlayer(info);
        } else {
            // Only these two exceptions become offline players with their own messages.
            // IOException and other MediaException types reach the caller.
            try {
                final ModifiableExtendedPlayer exPlayer = createPlayerInternal(sources, info);
                initAllControlls(exPlayer, model, info);
                return exPlayer;
            } catch (NoPlayerException ex) {
                LOG.log(Level.SEVERE, "Cannot create player", ex);
                return createOfflinePlayer(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_player"), info);
            } catch (ResourceUnavailableException ex) {
                LOG.log(Level.SEVERE, "Cannot create player", ex);
                return createOfflinePlayer(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_resource"), info);
            }
        }
    }

    /**
     * Converts every VideoSource into a PlayerSource, then builds one data source, connects it and
     * creates a realized player. Throws NullPointerException for a null list and
     * IllegalArgumentException for an empty one.
     */
    private static ModifiableExtendedPlayer createPlayerInternal(List<VideoSource> sources, VideoInfo info) throws IOException, MediaException {
        if (sources == null) {
            throw new NullPointerException("sources");
        }
        if (sources.isEmpty()) {
            throw new IllegalArgumentException();
        }
        assert !sources.contains(null);

        final List<PlayerSource> playerSources = new ArrayList<PlayerSource>();
        for (VideoSource videoSource : sources) {
            // A single source without a URI fails the whole call, and createDefaultPlayer shows it
            // as the no-resource offline message.
            if (videoSource.getUri() == null) {
                throw new ResourceUnavailableException("Video Source URI is null.");
            }
            final ArrayList<PlayerSource.SourceTrack> tracks = new ArrayList<PlayerSource.SourceTrack>();
            // The last track with a positive aspect ratio wins, and -1 stays when none has one.
            // For example, tracks with 0, 1.78 and 1.33 give 1.33.
            float defaultAspectRatio = -1f;
            for (VideoSource.TrackSource t : videoSource.getTracks()) {
                if (t.getAspectRatio() > 0.0f) {
                    defaultAspectRatio = t.getAspectRatio();
                }
                tracks.add(new PlayerSource.SourceTrack(t.getTrack(), t.getNumChannels()));
            }
            playerSources
                    .add(new PlayerSource(videoSource.getVideoInfo().getFrameRate(), videoSource.getVideoInfo().isDropFrame(), videoSource.getSpan(), videoSource.getProxySpan(),
                            videoSource.getUri(), tracks, videoSource.isEwc(), defaultAspectRatio, videoSource.getClipTimeCodeOffset()));
        }

        DataSource ds;
        // The first source's scheme decides. An exact "rtsp" match streams all sources; any other
        // scheme uses only the first PlayerSource.
        if (sources.get(0).getUri().getScheme().equals("rtsp")) {
            ds = new StreamingDataSource(playerSources);
        } else {
            PlayerSource source = playerSources.get(0);
            // URI.toURL throws MalformedURLException, an IOException that propagates, for a URI it
            // cannot turn into a URL.
            ds = new QuickTimeDataSource(source, new MediaLocator(source.getUri().toURL()));
        }
        
        // The data source must be connected before the player is made of it; the view shows the
        // player's visual component at once, so it comes realized.
        ds.connect();
        Player player = PlaybackSubSystem.createRealizedPlayer(ds);
        // The proxy is built from the first VideoSource only, even when several sources were
        // streamed.
        return PlayerProxies.createModifiablePlayer(player, sources.get(0));
    }

    /**
     * Timeline control first, then positioning and grabbing fallbacks, then player-level controls.
     * Each step adds only what is missing, so a control the player already offers is kept.
     */
    private static void initAllControlls(ModifiableExtendedPlayer player, TimelineModel model, VideoInfo info) {
        initTimelineControls(player, model, info);
        initDefaultControls(player, info);
        initPlayerControl(player);
    }

    /**
     * A null player or model throws here. createDefaultPlayer passes the caller's model unchecked,
     * so a null model fails at this point.
     */
    private static void initTimelineControls(ModifiableExtendedPlayer player, TimelineModel model, VideoInfo info) {
        if (player == null) {
            throw new NullPointerException("player");
        }
        if (model == null) {
            throw new NullPointerException("model");
        }

        if (!player.isControlAvailable(TimelineControl.class)) {

            player.addControl(new TimelineControlImpl(model, info, true));
        }
    }

    private static void initDefaultControls(ModifiableExtendedPlayer player, VideoInfo info) {
        // The fallback positions frames from the player and the video info.
        if (!player.isControlAvailable(FramePositioningControl.class)) {
            LOG.log(Level.FINER, "Player supports no FramePositioningControl. Use fallback: " + FramePositioningControlImpl.class.getName());
            player.addControl(new FramePositioningControlImpl(player, info));
        }

        // The fallback grabber captures the painted visual component.
        if (!player.isControlAvailable(FrameGrabbingControl.class)) {
            LOG.log(Level.FINER, "Player supports no FrameGrabbingControl. Use fallback: " + SimpleGrabbingControl.class.getName());
            player.addControl(new SimpleGrabbingControl(player, info));
        }
    }

    private static void initPlayerControl(ModifiableExtendedPlayer player) {
        if (!player.isControlAvailable(PlayerControl.class)) {
            LOG.log(Level.FINER, "Use PlayerControl : " + PlayerControlImpl.class.getName());
            player.addControl(new PlayerControlImpl(player));
        }
        if (!player.isControlAvailable(VideoDragControl.class)) {
            LOG.log(Level.FINER, "Use VideoDragControl : " + VideoDragControlImpl.class.getName());
            player.addControl(new VideoDragControlImpl(player));
        }
        if (!player.isControlAvailable(SwcControl.class)) {
            LOG.log(Level.FINER, "Use SwcControl : " + SwcControlImpl.class.getName());
            player.addControl(new SwcControlImpl());
        }
    }

    /**
     * Rejects a buffer whose format is not a VideoFormat with IllegalArgumentException. A
     * BufferedImage from BufferToImage is returned as is, any other image is converted, and null
     * comes back when no image could be made.
     */
    public static BufferedImage createBufferedImageFromBuffer(Buffer buffer) throws InterruptedException {
        if (!(buffer.getFormat() instanceof VideoFormat)) {
            throw new IllegalArgumentException("Buffer content must be a video format.");
        }
        assert buffer.getFormat() instanceof VideoFormat : "Buffer Format is not a VideoFormat";
        BufferToImage b2i = new BufferToImage((VideoFormat) buffer.getFormat());
        Image image = b2i.createImage(buffer);
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        } else if (image != null) {
            return ImageUtilities.convertImageToBufferedImage(image);
        } else {
            return null;
        }
    }
}
