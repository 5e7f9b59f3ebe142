/*
 * Collects the media files that a node physically depends on and returns them as AbMobMediaNode
 * entries in an AbMobMediaResponse. execute first replaces a link node with its target. It then
 * filters that node's dependencies to usage Physical_Mob_Dependency and forward-link type. Each
 * dependency is wrapped together with the project of the node that was originally requested.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbMobMediaNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MobMediaRequest;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * <p>标准的获得MobMediaRequest。</p>
 *
 */
public class AbMobMediaRequest extends MobMediaRequest {
	private final AbRequestFactory requests;
	private final DependencyType type = DependencyType.TYPE_FORWARD_LINK;
	private final String usage = "Physical_Mob_Dependency";
	/**
	 * 初始化一个{@code AbMobMediaRequest} 实例通过一个与被请求节点相关的{@link AbRequestFactory}。
	 *
	 * @param requests 相关的{@link AbRequestFactory}
	 */
	public AbMobMediaRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override public AbMobMediaResponse execute() throws CommandFailedException {
		DbNode node = requests.cached(DbNode.class);

		// The project is taken from the requested node before any link is swapped for its target,
		// so a link and its target resolve through the link's project.
		final ProjectNode project = JXDKUtilities.getProjectNode(node);

		if(node instanceof LinkNode) {
			node = (DbNode) ((LinkNode) node).getTarget();
		}

        NodeCollection dependencies = node.dependencies().usage(usage).type(type);

        final List<MediaNode> media = new ArrayList<MediaNode>();
        try {
            // Each dependency node is cast to AbstractAssetFileNode; a dependency of any other
            // type throws ClassCastException here.
            dependencies.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
                public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                    media.add(new AbMobMediaNode(project, (AbstractAssetFileNode)node));
                    return null;
                }
            });
        } catch (OperationVetoException e) {
            // A veto raised during the foreach is turned into an AssertionError, so callers only
            // ever see CommandFailedException as a checked failure.
            throw new AssertionError(e);
        }

		return new AbMobMediaResponse(media);
	}
}
