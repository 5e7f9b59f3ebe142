/*
 * Builds a DependencyNodeCollection of the MOBs related to the requested node and wraps it in an
 * AbMobRelationsResponse. The usage and the link direction come from the node's MIME type and from
 * the request's backwards() and source() flags.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.DependencyType;

public class AbMobRelationsRequest extends MobRelationsRequest {
	private AbRequestFactory requests;
	public AbMobRelationsRequest(AbRequestFactory requests) {
		this.requests = requests;
	}
	
	@Override public MobRelationsResponse execute() throws CommandFailedException {
		DbNode thisNode = requests.connection().getNodeCache().get(requests.handle());
		String mimeType = thisNode.getMimeType();
		// Get the appropriate dependencies.
		String usage;
		// Physical usage needs all three conditions. For example, a master clip with backwards
		// false and source true gets Physical_Mob_Dependency with forward links. The same clip
		// with backwards true gets Abstract_Mob_Dependency with backward links.
		if ((AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equalsIgnoreCase(mimeType) || AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT.equalsIgnoreCase(mimeType)) && !backwards() && source()) {
			usage = "Physical_Mob_Dependency";
		} else {
			usage = "Abstract_Mob_Dependency";
		}
		DependencyType type = backwards() ? DependencyType.TYPE_BACKWARD_LINK : DependencyType.TYPE_FORWARD_LINK;
        ResolveParam resolver = new ResolveParam();
        // The resolver is anchored at this node, so the collection resolves its dependencies
        // relative to it.
        resolver.setBaseNode(thisNode);
		NodeCollection collection = new DependencyNodeCollection(thisNode, resolver, usage, type);
		return new AbMobRelationsResponse(collection);
	}
}
