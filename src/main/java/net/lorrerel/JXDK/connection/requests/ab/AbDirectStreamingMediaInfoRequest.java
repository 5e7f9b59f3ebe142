/*
 * Builds the published media info for direct streaming: it turns the masterclip's file mobs into
 * media entries, keeps one entry per track by a configurable bitrate or length strategy, picks
 * mono or stereo audio by a second strategy, and encodes the chosen file paths into one rtsp URI.
 * The constructor reads both strategies from the project settings once, before any request runs.
 * execute passes the request factory to the inherited executeTemplate. setPublishedMediaInfos
 * calls getStreamableMediaInfo, which walks the file mobs with BuildMediaInfoCommand to fill a
 * StreamableMediaInfo builder. The resolution bitrate table is shared by the visitor's length
 * estimate and by the track selection.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.SettingsUtilities;
import net.lorrerel.JXDK.commands.refmedia.MediaInfo;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.commands.refmedia.RefMediaUtils;
import net.lorrerel.JXDK.commands.refmedia.StreamableMediaInfo;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.DirectStreamingMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetPublishedMediaInfoResponse;
import net.lorrerel.common.Instant;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.Pair;

public class AbDirectStreamingMediaInfoRequest extends DirectStreamingMediaInfoRequest {

    // bitrate per resolution id
    private static final Map<Integer, Long> RESOLUTION_BITRATES = new MapBuilder()
            .put(-5, 96L)
            .put(1509, 500L).put(1510, 500L)
            .put(3470, 800L).put(3471, 800L).put(3472, 800L).put(3473, 800L).put(3474, 800L).put(3475, 800L)
            .put(3476, 2000L).put(3477, 2000L).put(3478, 2000L).put(3479, 2000L)
            .put(3484, 800L).put(3485, 800L)
            .put(3488, 800L)
            .put(3491, 1500L).put(3492, 1500L)
            .create();

    /**
     * Setting keys read in the constructor; a stored value must match an enum constant name
     * exactly, because it is parsed with valueOf.
     */
    private static final PropertyKey AUDIO_PROXY_SELECTION_STRATEGY = PropertyKey.get("com.dratetro.workgroup.settings.AudioProxySelectionStrategy");
    private static final PropertyKey VIDEO_PROXY_SELECTION_STRATEGY = PropertyKey.get("com.dratetro.workgroup.settings.VideoProxySelectionStrategy");

    /**
     * Applied only when the kept tracks include both mono and stereo audio; preferMostChannels has
     * no case of its own and falls to the default branch, which compares the two audio counts.
     */
    protected enum AudioProxySelectionStrategy {
        preferMono, preferStereo, preferMostChannels
    }

    /**
     * Decides which of two online, streamable entries for the same track is kept; in every
     * strategy some ties fall back to the older creation date.
     */
    protected enum VideoProxySelectionStrategy {
        preferHigherBitrate, preferLowerBitrate, preferEstimatedMediaLength
    }

    /**
     * Defaults that stay in force whenever a setting is missing or cannot be parsed.
     */
    private AudioProxySelectionStrategy audiostrategy = AudioProxySelectionStrategy.preferMostChannels;
    private VideoProxySelectionStrategy videostrategy = VideoProxySelectionStrategy.preferHigherBitrate;
    private AbRequestFactory requests;
    private String streamingServer;

    public AbDirectStreamingMediaInfoRequest(AbRequestFactory requests, String streamingServer)  {
        this.requests = requests;
        this.streamingServer = streamingServer;

        // Each setting sits in its own try block, so a bad audio value does not stop the video
        // value being read; any exception, including valueOf on a null or unknown name, leaves the
        // default.
        try {
            String audiostrategyString = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(requests.cached(AbstractAssetFileNode.class)), AUDIO_PROXY_SELECTION_STRATEGY, String.class);
            audiostrategy = AudioProxySelectionStrategy.valueOf(audiostrategyString);
        } catch (Exception e) {
        }

        try {
            String videostrategyString = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(requests.cached(AbstractAssetFileNode.class)), VIDEO_PROXY_SELECTION_STRATEGY, String.class);
            videostrategy = VideoProxySelectionStrategy.valueOf(videostrategyString);
        } catch (Exception e) {
        }
    }

    @Override
    public GetPublishedMediaInfoResponse execute() throws CommandFailedException {
        // The factory given to the constructor is handed on, not the one the caller may hold.
        return executeTemplate(requests);
    }

    @Override
    protected DbNode getMasterclip(AbstractAssetFileNode subMasterClip) throws CommandFailedException {
        // Delegates to AbRefMediaUtil; getStreamableMediaInfo relies on this to find the
        // masterclip whose file mobs are walked.
        return AbRefMediaUtil.getMasterclip(subMasterClip);
    }

    @Override
    protected Pair<String, StreamingServerInfo> getPublishedClipInfo(DbNode clip) throws CommandFailedException {
        return null;
    }

    /**
     * Reads the sub-masterclip cached in the factory, resolves its masterclip and collects one
     * MediaInfo per file mob, flagged as usable when online and of a streamable resolution.
     */
    private StreamableMediaInfo getStreamableMediaInfo(RequestFactory requests) throws CommandFailedException {
        AbstractAssetFileNode subMasterclip = requests.cached(AbstractAssetFileNode.class);
        DbNode masterclip = getMasterclip(subMasterclip);

        List<Integer> streamableResolutions = RefMediaUtils.getStreamableResolutions(masterclip);

        // workaround when there is no streamable resolution defined on the masterclip...
        if (streamableResolutions.isEmpty()) {
            // With no streamable resolutions on the masterclip, every resolution marked streamable
            // is allowed, so the usable flag then depends only on the online status.
            List<Resolution> filter = Resolutions.filter(Resolutions.all(), Resolutions.IS_STREAMABLE);
            streamableResolutions = new ArrayList<>();

            for(Resolution resolution : filter){
                streamableResolutions.add(resolution.getVCID());
            }
        }

        BuildMediaInfoCommand buildMediaInfoCommand;
        StreamableMediaInfo.Builder builder = null;
        try {
            // The streamable list is used twice: to resolve the file mobs here and again in the
            // visitor to set each entry's usable flag.
            NodeGenerator fileMobs = AbRequestUtilities.resolveStreamableFileMobs(masterclip, prefetchProperties(), streamableResolutions);
            builder = StreamableMediaInfo.newBuilder("");
            buildMediaInfoCommand = new BuildMediaInfoCommand(builder, streamableResolutions);
            // The command adds to the shared builder as each file mob is visited; a veto during
            // the walk is rethrown as CommandFailedException.
            fileMobs.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, buildMediaInfoCommand);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }

        return builder.create();
    }

    /**
     * The properties requested with the file mobs; they cover what the visitor reads for
     * resolution, size, status, track type, locator and channel count.
     */
    private Collection<PropertyKey> prefetchProperties() {
        return Arrays.asList(AvPropertyKeys.RESOLUTIONUIDDIRECT, AvPropertyKeys.FILEMOBSIZEDIRECT, AvPropertyKeys.FILEMOBSTATUS, AvPropertyKeys.TRACKTYPEDIRCT, AvPropertyKeys.FILE_MOB_LOCATORDIRECT, AvPropertyKeys.CREATION_DATE, AvPropertyKeys.NUM_CHANNELS_DIRECT);
    }

    /**
     * Turns each visited file mob into a MediaInfo and adds it to the builder it was given; it
     * keeps no other state, so one instance serves the whole walk.
     */
    private static class BuildMediaInfoCommand extends AbstractCommand<Void> {

        private StreamableMediaInfo.Builder streamableMediaInfoBuilder;
        private List<Integer> streamableResolutions;

        public BuildMediaInfoCommand(StreamableMediaInfo.Builder builder, List<Integer> streamableResolutions) {
            this.streamableMediaInfoBuilder = builder;
            this.streamableResolutions = streamableResolutions;
        }

        @Override
        protected AbstractVisitorCommand<Void> internalCommand() {
            return new AbstractVisitorCommand<Void>() {
                @Override
                public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                    String fmobId = node.getName();
                    NodeProperties properties = node.properties();
                    // A file mob without a status property counts as online, since the default is
                    // "0".
                    boolean isOnline = "0".equals(properties.getString(AvPropertyKeys.FILEMOBSTATUS, "0"));
                    int resId = properties.getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, Integer.MIN_VALUE);
                    long mediaSize = properties.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, -1L);
                    String trackTypeString = properties.getString(AvPropertyKeys.TRACKTYPEDIRCT, null);
                    String uncPath = properties.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
                    Instant creationDate = properties.getInstant(PropertyKey.SCCT_DIRECT, Instant.EPOCH);

                    // A missing resolution id fails the whole walk, not just this file mob.
                    if (resId == Integer.MIN_VALUE) {
                        throw new CommandFailedException("No resolutionId specified.");
                    }

                    Track track;
                    try {
                        // A missing or unparsable track type is replaced by a picture or audio
                        // track chosen from the resolution.
                        if (trackTypeString == null) {
                            track = resolveTrackFallback(resId);
                        } else {
                            track = Track.valueOf(trackTypeString);
                        }
                    } catch (ParseException ex) {
                        track = resolveTrackFallback(resId);
                    }

                    assert track != null;

                    // The channel fallback is only used when the channel property is absent.
                    int numChannels = properties.getInt(AvPropertyKeys.NUM_CHANNELS_DIRECT, resolveChannelsFallback(track));

                    Long bitrate = RESOLUTION_BITRATES.get(resId);
                    long mediaLength = -1;
                    // The estimate needs both a known size and a tabled bitrate; for example a
                    // size of 1000 with resolution 1509 (500) gives 1000*1024/500 = 2048, and
                    // resolution -5 with 2 channels gives 1024000/192 = 5333 after integer
                    // division.
                    if (mediaSize != -1 && bitrate != null)
                        mediaLength = (mediaSize * 1024) / (bitrate * (resId == -5 ? numChannels : 1)); // for resolution -5 the bitrate is scaled by the channel count

                    // The stored size is the property value times 1024; the missing marker -1 is
                    // kept as -1.
                    MediaInfo.Builder builder = MediaInfo.newBuilder(fmobId, resId)
                            .mediaSize(mediaSize != -1 ? mediaSize * 1024 : mediaSize)
                            .mediaLength(mediaLength)
                            .trackType(track)
                            .mediaFilePath(uncPath)
                            .numChannels(numChannels)
                            .creationDate(creationDate);


                    // Only entries flagged true here are considered later by
                    // setPublishedMediaInfos.
                    streamableMediaInfoBuilder.addMediaInfo(builder.create(), isOnline && streamableResolutions.contains(resId));
                }

                // The returned track has track number -1 and its type comes from whether the
                // resolution is video.
                private Track resolveTrackFallback(int resId) {
                    Resolution resolution = Resolutions.fromVCID(resId);
                    Track track;
                    if (resolution.isVideo()) {
                        track = Track.valueOf(Track.Type.PICTURE, -1);
                    } else {
                        track = Track.valueOf(Track.Type.AUDIO, -1);
                    }
                    return track;
                }

                private int resolveChannelsFallback(Track track) {
                    // Track numbers of 1004 and above are given 2 channels, all lower ones 1.
                    return track.getTrackNum() >= 1004 ? 2 : 1;
                }
            };
        }
    }

    @Override
    protected final boolean setPublishedMediaInfos(RequestFactory requests, PublishedMediaInfo.Builder builder) throws CommandFailedException {
        StreamableMediaInfo streamableMediaInfo = getStreamableMediaInfo(requests);
        Map<MediaInfo, Boolean> mediaInfos = streamableMediaInfo.getMediaInfos();
        StringBuilder uriBuilder = new StringBuilder("rtsp://");
        uriBuilder.append(streamingServer);
        uriBuilder.append('/');
        Map<Track, MediaInfo> trackMapping = new HashMap<Track, MediaInfo>();
        // Entries flagged false (offline or not streamable) are skipped, and the first usable
        // entry for a track is kept without comparison.
        for (Map.Entry<MediaInfo, Boolean> mediaInfo : mediaInfos.entrySet()) {
            if (mediaInfo.getValue()) {

                MediaInfo key = mediaInfo.getKey();
                Track track = key.getTrack();

                if (trackMapping.containsKey(track)) {
                    MediaInfo mediaInfoExisting = trackMapping.get(track);

                    // A resolution missing from the bitrate table counts as bitrate 0.
                    long bitrateExisting = RESOLUTION_BITRATES.get(mediaInfoExisting.getResolutionId()) != null ? RESOLUTION_BITRATES.get(mediaInfoExisting.getResolutionId()) : 0;
                    long bitrateKey = RESOLUTION_BITRATES.get(key.getResolutionId()) != null ? RESOLUTION_BITRATES.get(key.getResolutionId()) : 0;

                    switch (videostrategy) {
                        // The higher bitrate replaces the kept entry; on equal bitrates the entry
                        // with the older creation date wins, and equal dates keep the existing
                        // one.
                        case preferHigherBitrate:
                            if (bitrateExisting < bitrateKey) {
                                trackMapping.put(track, key);
                            } else if (bitrateExisting == bitrateKey) {
                                if (mediaInfoExisting.getCreationDate().after(key.getCreationDate())) {
                                    trackMapping.put(track, key);
                                }
                            }
                            break;

                        case preferLowerBitrate:

                            // unknown bitrates never replace an existing entry as lower bitrate
                            if (bitrateKey > 0 && bitrateExisting > bitrateKey) {

                                // keep an existing 800 bitrate entry instead of a 500 one
                                if (bitrateExisting == 800 && bitrateKey == 500) {
                                    // This break leaves the switch, so the 800 entry stays.
                                    break;
                                }

                                trackMapping.put(track, key);
                            } else if (bitrateExisting == bitrateKey) {
                                if (mediaInfoExisting.getCreationDate().after(key.getCreationDate())) {
                                    trackMapping.put(track, key);
                                }
                            }
                            break;

                        case preferEstimatedMediaLength:
                            // The longer estimate wins, so a known length replaces -1; only when
                            // both are -1 does the older creation date decide, and equal known
                            // lengths keep the existing entry.
                            if (mediaInfoExisting.getMediaLength() < key.getMediaLength()) {
                                trackMapping.put(track, key);
                            } else if (mediaInfoExisting.getMediaLength() == -1 && key.getMediaLength() == -1) {
                                if (mediaInfoExisting.getCreationDate().after(key.getCreationDate())) {
                                    trackMapping.put(track, key);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    trackMapping.put(track, key);
                }

            }
        }

        List<MediaInfo> monoList = new ArrayList<>();
        List<MediaInfo> stereoList = new ArrayList<>();

        int monoCount = 0;
        int stereoCount = 0;

        // Audio entries are split by channel count, while every non-audio entry goes into both
        // lists so either choice keeps the picture tracks.
        for (Map.Entry<Track, MediaInfo> entry : trackMapping.entrySet()) {
            if (entry.getKey().getType() == Track.Type.AUDIO) {
                if (entry.getValue().getNumChannels() == 2) {
                    stereoList.add(entry.getValue());
                    stereoCount = 2;
                } else {
                    monoList.add(entry.getValue());
                    monoCount++;
                }
            } else {
                // Add always non-audio tracks
                monoList.add(entry.getValue());
                stereoList.add(entry.getValue());
            }
        }

        List<MediaInfo> sortedMediaInfos = null;

        // Without both mono and stereo audio, all kept entries are used and the audio strategy is
        // ignored.
        if (stereoCount == 0 || monoCount == 0) {
            sortedMediaInfos = new ArrayList<>(trackMapping.values());
        } else {

            switch (audiostrategy) {
                case preferMono:
                    sortedMediaInfos = monoList;
                    break;

                case preferStereo:
                    sortedMediaInfos = stereoList;
                    break;

                default:
                    // stereoCount is 2 whenever any stereo entry exists; with one stereo and two
                    // mono entries 2 >= 2 picks stereo, with three mono entries 2 >= 3 picks mono.
                    sortedMediaInfos = stereoCount >= monoCount ? stereoList : monoList;
                    break;
            }
        }

        // Orders the entries by Track so the paths in the URI follow track order; a null entry
        // sorts first.
        Collections.sort(sortedMediaInfos, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                if (m1 == null) {
                    return -1;
                } else if (m2 == null) {
                    return 1;
                }
                return m1.getTrack().compareTo(m2.getTrack());
            }
        });

        StringBuilder mediaPathStringBuilder = new StringBuilder();

        // For example a path a/b.mxf with file mob id F1 adds a\b.mxf<F1>| to the path string.
        for (MediaInfo mediaInfo : sortedMediaInfos) {
            String mediaFilePath = mediaInfo.getMediaFilePath();
            // Slashes become backslashes. Entries whose locator property was absent have no path
            // and are skipped.
            if (mediaFilePath == null) {
                continue;
            }
            builder.addMediaInfo(mediaInfo);
            mediaFilePath = mediaFilePath.replaceAll("/", "\\\\");
            mediaPathStringBuilder.append(mediaFilePath).append("<").append(mediaInfo.getFmobId()).append(">").append("|");
        }

        // No entry had a path, so nothing can be streamed.
        if (mediaPathStringBuilder.length() == 0) {
            return false;
        }
        
        // Removes the separator after the last entry.
        mediaPathStringBuilder.deleteCharAt(mediaPathStringBuilder.length()-1);
        builder.referenceMovieAbsolutePath("-not used-");

        builder.streamingServerInfo(StreamingServerInfo.valueOf(streamingServer));

        try {
            String mediaPaths = mediaPathStringBuilder.toString();
            // URL-encode path
            String encodedPaths = URLEncoder.encode(mediaPaths, "UTF-8");
            String uriString = uriBuilder.append(encodedPaths).toString();
            builder.uri(URI.create(uriString));
        } catch (Exception e) {
            // Wraps an unsupported encoding or a URI that URI.create rejects.
            throw new CommandFailedException(e);
        }

        return true;
    }
}
