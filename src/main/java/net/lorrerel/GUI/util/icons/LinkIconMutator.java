/*
 * Decorates link and user nodes with a link overlay. For LinkNode, the broken flag comes from the
 * property map and defaults to false when absent. getIcon picks the broken or plain link overlay
 * from the look and feel. If no flag was stored, the icon is returned as is.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.common.ListBuilder;

public class LinkIconMutator implements IconMutator {
	private static final List<PropertyKey> KEYS = new ListBuilder<PropertyKey>().add(PropertyKey.NAME_DIRECT).add(
			PropertyKey.DBPATH_DIRECT).add(PropertyKey.LINKBROKEN_DIRECT).create();
	private static final String ISLINKBROKEN = "LinkIconMutator.isLinkBroken";

	public Collection<PropertyKey> getKeys() {
		return KEYS;
	}

	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags)
			throws CommandFailedException {
		if (node instanceof LinkNode) {
			mutatorFlags.put(ISLINKBROKEN, Boolean.valueOf(propertyMap.getBoolean(PropertyKey.LINKBROKEN_DIRECT, false)));
		}
		if(node instanceof UserNode) {
			String dbPath = ((UserNode)node).properties().getString(PropertyKey.DBPATH_DIRECT, null);
			// Example: a user named ann yields a slash-wrapped path made of the everyone folder
			// type followed by ann; a user whose database path differs from that gets the plain
			// link overlay.
			String everyonePath = "/" + ProjectNode.FolderType.FOLDER_EVERYONE + "/" +  node.getName() + "/";
			if(dbPath != null && !dbPath.equals(everyonePath)) {
				mutatorFlags.put(ISLINKBROKEN, Boolean.FALSE);
			}
		}
		return mutatorFlags;
	}

	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		Boolean isLinkBroken = (Boolean) mutatorFlags.get(ISLINKBROKEN);
		// Three outcomes: no flag keeps the icon, false adds the link overlay, and true adds the
		// broken-link overlay.
		if (isLinkBroken != null) {
			Icon overlayIcon;
			if (isLinkBroken.booleanValue()) {
				overlayIcon = UIManager.getIcon("Tree.brokenLinkOverlayIcon");
			} else {
				overlayIcon = UIManager.getIcon("Tree.linkOverlayIcon");
			}
			return new OverlayIcon(icon, overlayIcon);
		} else {
			return icon;
		}
	}
}
