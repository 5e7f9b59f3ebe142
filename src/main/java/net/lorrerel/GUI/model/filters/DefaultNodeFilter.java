/*
 * Accepts DefaultNode types and, unless the unfiltered setting is on, rejects system files, system
 * folders, history containers and messenger nodes. Before those class rules apply, a DbNode in a
 * connected project can be rejected for being hidden. getKeys lists the keys to prefetch,
 * including the link key that accept reads.
 */
package net.lorrerel.GUI.model.filters;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Configuration;

class DefaultNodeFilter extends ClassNodeFilter {
	/**
	 * Read once per instance from Configuration, defaulting to false. Field initializers run
	 * before the constructor body, so the value is set in time for the reject calls.
	 */
	private boolean unfiltered= Configuration.getInstance().getBoolean(
			"net.lorrerel.GUI.filters.DefaultNodeFilter.unfiltered", false);

	public DefaultNodeFilter() {
		accept(DefaultNode.class);
		if (unfiltered == false) {
			reject(SystemFileNode.class);
			reject(SystemFolderNode.class);
			reject(HistoryContainerNode.class);
			reject(MessengerNode.class);
		}
	}

	public Collection getKeys() {
		return Arrays.asList(new PropertyKey[] { PropertyKey.FLAGS_DIRECT,
				PropertyKey.MIMETYPE_INHERIT, PropertyKey.get("NxNLinkTargetedBy") });
	}

	public boolean accept(Node node) throws CommandFailedException {
		if (node instanceof DbNode) {
			ProjectNode project= JXDKUtilities.getProjectNode(node);
			if (project == null) {
				// A DbNode with no project node throws instead of being filtered.
				throw new NullPointerException("ProjectNode is null for DbNode: "
						+ node);
			}
			if (project.isConnected()) {
				if (unfiltered) {
					return true;
				}
				// A hidden node survives only when all four hold: it is an asset file node, its
				// MIME type is in InterplayUtil.getAvidMimeTypes, its NxNLinkTargetedBy value is
				// empty, and the project has the emulate-referenced-assets capability. For
				// example, a hidden asset with a non-empty link value is rejected.
				if (((DbNode) node).isHidden()
						&& (!(node instanceof AbstractAssetFileNode)
								|| !InterplayUtil.getAvidMimeTypes().contains(
										((DbNode) node).getMimeType())
								|| node.properties().getString(
										PropertyKey.get("NxNLinkTargetedBy"), "").length() > 0
								|| !project.hasCapability(
										CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)
						)
				) {
					return false;
				}
			}
		}
		// Nodes in disconnected projects skip the hidden check and are judged by class alone.
		return super.accept(node);
	}
}
