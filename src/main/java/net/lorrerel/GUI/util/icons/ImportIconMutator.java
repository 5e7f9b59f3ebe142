/*
 * Marks import candidates that are not yet in the database. getMutatorFlags stores an ImportNode's
 * database status under a private key, and getIcon overlays the look-and-feel disc item on the
 * icon when that status is false. It depends on no property keys.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class ImportIconMutator implements IconMutator {
	private static final String ISINDATABASE = "ImportIconMutator.isInDatabase";

	public Collection<PropertyKey> getKeys() {
		return Collections.emptyList();
	}

	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags) {
		if (node instanceof ImportNode) {
			mutatorFlags.put(ISINDATABASE, Boolean.valueOf(((ImportNode) node).isAlreadyInDatabase()));
		}
		return mutatorFlags;
	}

	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		Boolean isInDatabase = (Boolean) mutatorFlags.get(ISINDATABASE);
		// Overlays only when the flag is present and false; other nodes have no flag and keep
		// their icon.
		if (isInDatabase != null && !isInDatabase.booleanValue()) {
			return new OverlayIcon(icon, UIManager.getIcon("Tree.discItem"));
		} else {
			return icon;
		}
	}
}
