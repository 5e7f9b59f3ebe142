/*
 * Looks up where a masterclip's published reference movie lives by asking the server for its share
 * path, streaming server and relative path. The result is a pair of that path and the server info.
 * execute hands the factory to the inherited executeTemplate. The two protected overrides supply
 * the masterclip lookup and the server query. The query is refused up front when the clip's server
 * lacks the dependency-aware file-mob capability.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.GetPublishedMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetPublishedMediaInfoResponse;
import net.lorrerel.common.Pair;

public class AbGetPublishedMediaInfoRequest extends GetPublishedMediaInfoRequest
{
    /**
     * Names of the result list and the parallel entries read from the server reply; the reply must
     * contain the list or getRequired fails.
     */
    private static final String REF_MOVIE_INFOS_LIST_PARAM = "RefMovieInfos";
    private static final String STREAMING_SERVER_PARAM = "StreamingServer";
    private static final String SHARE_PATH_PARAM = "SharePath";
    private static final String RELATIVE_PATH_PARAM = "RefMovieRelativePath";

    /**
     * Supplies the connection and handle used by the server command and is passed to
     * executeTemplate.
     */
    private final AbRequestFactory requests;

    public AbGetPublishedMediaInfoRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetPublishedMediaInfoResponse execute() throws CommandFailedException
    {
        return executeTemplate(requests);
    }

    protected DbNode getMasterclip(AbstractAssetFileNode node) throws CommandFailedException
    {
        return AbRefMediaUtil.getMasterclip(node);
    }

    protected Pair<String, StreamingServerInfo> getPublishedClipInfo(DbNode clip) throws CommandFailedException
    {
        // Checked before anything is sent, so a server without this capability never receives the
        // command and the caller gets AbNotStreamableWithCurrentServerException instead.
        final boolean serverHasCapability = clip.hasCapability(CapabilityType.SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE);
        if (!serverHasCapability)
        {
            throw new AbNotStreamableWithCurrentServerException();
        }

        // Builds a request for exactly one mob, so MobsCount is 1 to match the single MobHandle
        // entry under Mobs.
        ParamList inParams = new ParamList();
        ParamList mobParams = new ParamList();
        mobParams.add("MobHandle", clip.getHandle());
        inParams.set("Mobs", mobParams);
        inParams.set("MobsCount", 1);

        ParamList outParams = requests.connection().runCommand(requests.handle(), "NxNServer_WgGetServersSharesAndPathsForRefMovies", inParams);
        ParamList refMovieInfos = (ParamList) outParams.getRequired(REF_MOVIE_INFOS_LIST_PARAM);

        List<Object> streamingServers = refMovieInfos.getAll(STREAMING_SERVER_PARAM);
        List<Object> sharePaths = refMovieInfos.getAll(SHARE_PATH_PARAM);
        List<Object> relativePaths = refMovieInfos.getAll(RELATIVE_PATH_PARAM);

        // An empty relative path list means the server has nothing published for this clip; null
        // is returned rather than a pair, and callers must handle it.
        if (relativePaths.isEmpty())
        {
            // No published clip info available for this masterclip on the server
            return null;
        }

        // These checks run only with assertions enabled; otherwise, if more entries come back,
        // only the first of each list is used.
        assert streamingServers.size() == 1;
        assert sharePaths.size() == 1;
        assert relativePaths.size() == 1;

        String referenceMoviePath = (String) relativePaths.get(0);
        String sharePath = (String) sharePaths.get(0);
        String streamingServer = (String) streamingServers.get(0);
        // A present but empty path is treated like no entry at all and also yields null.
        if (referenceMoviePath == null || referenceMoviePath.length() == 0)
        {
            return null;
        }
        return new Pair<>(referenceMoviePath, StreamingServerInfo.valueOf(sharePath, streamingServer));
    }
}
