/*
 * Finds backward-link dependencies of usage Physical_Mob_Dependency for a media node. The media
 * node's name is used as a mob ID to look up file mobs in the project of the cached DbNode. The
 * first match becomes the source of a DependencyNodeCollection resolved against that cached node,
 * and no match gives an empty collection.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.collections.EmptyNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MediaMobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.MediaMobRelationsResponse;
import net.lorrerel.JXDK.params.ResolveParam;

public class AbMediaMobRelationsRequest extends MediaMobRelationsRequest {
    private final AbRequestFactory requests;

    /**
     * Both values are fixed per instance and are passed to every dependency collection this
     * request builds.
     */
    private final net.lorrerel.JXDK.ref.DependencyType type = net.lorrerel.JXDK.ref.DependencyType.TYPE_BACKWARD_LINK;
    private final String usage = "Physical_Mob_Dependency";

    public AbMediaMobRelationsRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public MediaMobRelationsResponse execute() throws CommandFailedException {

        net.lorrerel.JXDK.DbNode node = requests.cached(net.lorrerel.JXDK.DbNode.class);
        net.lorrerel.JXDK.ProjectNode project = net.lorrerel.JXDK.JXDKUtilities.getProjectNode(node);

        String fmobId = getMediaNode().getName();
        // The lookup is scoped to the project containing the cached DbNode.
        List<AbstractAssetFileNode> fileMobs = AvUtil.fastMobIDLookup(project, fmobId);
        if (fileMobs.isEmpty()) {
            return new AbMediaMobRelationsResponse(new EmptyNodeCollection());
        }

        ResolveParam resolver = new ResolveParam();
        resolver.setBaseNode(node);

        // Only the first match is used, so with three file mobs for one ID the other two are
        // ignored.
        net.lorrerel.JXDK.collections.NodeCollection collection = new DependencyNodeCollection(fileMobs.get(0), resolver, usage, type);
        return new AbMediaMobRelationsResponse(collection);
    }
}
