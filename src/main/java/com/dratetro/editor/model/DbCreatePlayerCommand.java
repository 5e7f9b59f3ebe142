/*
 * Builds a media player for a media item by first turning the item into a list of video sources
 * plus timing information, then choosing between an offline placeholder player and a default
 * player. The nested visitor resolves a shotlist by resolving each of its clips in order and
 * joining their sources. It resolves a master clip like a plain clip, then marks the source as EWC
 * when the clip's properties say so. A plain clip goes through the default reference media cache,
 * and an offline clip becomes a placeholder source spanning its offset and duration. IOException,
 * MediaException and CommandFailedException are logged and turned into an offline player that
 * carries the exception message.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.MediaCommand;
import com.dratetro.editor.model.executor.ClipExecutors;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.MediaException;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Pair;

public final class DbCreatePlayerCommand implements MediaCommand<ExtendedPlayer, Media> {


    private final TimelineModel model;
    private static final Logger LOG = Logger.getLogger(DbCreatePlayerCommand.class.getName());

    public static DbCreatePlayerCommand create(TimelineModel model) {
        return new DbCreatePlayerCommand(model);
    }

    private DbCreatePlayerCommand(TimelineModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public TimelineModel getModel() {
        return model;
    }

    @Override
    public ExtendedPlayer execute(ResponseHandler handler, Media media) throws CommandFailedException, OperationVetoException {
        VideoInfo videoInfo = null;
        try {
            ResolveVideoSources resolveVideoSources = new ResolveVideoSources(handler);
            Result result = resolveVideoSources.execute(media);
            // The info is kept outside the try so the catch blocks can hand it to the offline
            // player; it stays null if resolving the sources is what failed.
            videoInfo = result != null ? result.getInfo() : null;

            // Any offline source, or no sources at all, yields an offline player instead of a
            // playable one.
            if (result == null || result.isOffline()) {
                return PlayerUtils.createOfflinePlayer(videoInfo);
            }

            return PlayerUtils.createDefaultPlayer(result.getSources(), model, result.getInfo());
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "PlayerUtils.createDefaultPlayer failed", e);
            return PlayerUtils.createOfflinePlayer(e.getLocalizedMessage(), videoInfo);
        } catch (MediaException e) {
            LOG.log(Level.SEVERE, "PlayerUtils.createDefaultPlayer failed", e);
            return PlayerUtils.createOfflinePlayer(e.getLocalizedMessage(), videoInfo);
        } catch (CommandFailedException e) {
            LOG.log(Level.SEVERE, "PlayerUtils.createDefaultPlayer failed", e);
            return PlayerUtils.createOfflinePlayer(e.getLocalizedMessage(), videoInfo);
        }
    }

    /**
     * Resolved outcome of one media item: its ordered sources, the video info used for timing, and
     * whether it came from a shotlist.
     */
    private static class Result {
        private final boolean shotlist;
        private final List<VideoSource> sources;
        private final VideoInfo info;


        private Result(boolean shotlist, List<VideoSource> tracks, VideoInfo info) {
            if (tracks == null) {
                throw new NullPointerException("tracks");
            }
            if (info == null) {
                throw new NullPointerException("info");
            }
            // Only checked when assertions are enabled; isOffline would fail on a null element.
            assert !tracks.contains(null);

            this.shotlist = shotlist;
            this.sources = tracks;
            this.info = info;
        }

        /**
         * True when any source is offline or the list is empty, so a shotlist with zero clips
         * counts as offline.
         */
        public boolean isOffline() {
            for (VideoSource source : sources) {
                if (source.isOffline()) {
                    return true;
                }
            }

            return sources.isEmpty();
        }

        public boolean isShotlist() {
            return shotlist;
        }

        public List<VideoSource> getSources() {
            return sources;
        }

        public VideoInfo getInfo() {
            return info;
        }

    }

    private static class ResolveVideoSources extends AbstractCommandVisitor<Result> {


        protected ResolveVideoSources(ResponseHandler handler) {
            super(handler, null);
        }

        @Override
        public Result visitSholist(Shotlist media) throws CommandFailedException, OperationVetoException {
            // Sources are appended in clip order, so the player sees the clips back to back.
            List<VideoSource> compositon = new ArrayList<VideoSource>();
            Pair<VideoInfo, List<Clip>> pair = media.clips().read(ClipExecutors.getVideoInfoAndAllClips());
            for (Clip clip : pair.getSecond()) {
                Result r = execute(clip);
                compositon.addAll(r.getSources());
            }

            // With no video info from the clip list, a 25 fps, non-drop-frame default is used.
            VideoInfo base = pair.getFirst() == null ? new VideoInfo(25.0F, false) : pair.getFirst();
            return new Result(true, compositon, base);
        }

        @Override
        public Result visitMasterClip(MasterClip clip) throws CommandFailedException, OperationVetoException, InterruptedException {
            Result r = visitClip(clip);
            // visitClip always returns a single source, so get(0) is that source; the EWC variant
            // replaces it only when the clip is online.
            return !r.isOffline() && clip.properties().isEWC()
                    ? new Result(false, Collections.singletonList(r.getSources().get(0).modifyEWC(true)), r.getInfo())
                    : r;
        }

        @Override
        public Result visitClip(Clip clip) throws CommandFailedException, InterruptedException {
            VideoSource source = MediaSystem.getDefaultRefMediaCache().resolve(clip);
            // An offline source from the cache is replaced by a placeholder built from the clip's
            // own offset and duration.
            if (source.isOffline()) {
                return createOfflineResult(clip);
            }

            return new Result(false, Collections.singletonList(source), clip.getVideoInfo());
        }

        private Result createOfflineResult(Clip clip) {
            Span span = new Span((int) clip.getOffset(), (int) clip.getDuration());
            VideoInfo info = clip.getVideoInfo();
            // For a master clip, the result's info also carries its time-code offset, keeping the
            // frame rate and drop-frame flag; the placeholder source itself still gets the clip's
            // plain video info.
            if (clip instanceof MasterClip) {
                info = new VideoInfo((int) ((MasterClip) clip).getTimeCodeOffset(), info.getFrameRate(), info.isDropFrame());
            }

            return new Result(false, Collections.singletonList(VideoSource.createOffline(span, clip.getVideoInfo())), info);
        }
    }

}
