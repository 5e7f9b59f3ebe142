/*
 * Turns a node's flags, checkout-path and local-path properties into boolean entries in a flag
 * map, then reads those entries back to decide whether to lay an overlay icon from the UIManager
 * over a given icon. getMutatorFlags writes into and returns the caller's map; getIcon treats any
 * missing entry as false and returns the input icon unchanged when no overlay applies.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * <p>
 * Renders an icon according to the checkout status.
 * </p>
 */
public class CheckOutIconMutator implements IconMutator {
	/**
	 * The three properties that getMutatorFlags reads.
	 */
	private static final Collection<PropertyKey> KEYS = Arrays.asList(PropertyKey.FLAGS_DIRECT, PropertyKey.CHECKOUTPATH_DIRECT,
			PropertyKey.LOCALPATH_DIRECT);

	private static final int SPACE = Configuration.getInstance().getInt("net.lorrerel.GUI.util.icons.mutator.left.space", 6);

	/**
	 * Map keys for the computed flags, written by getMutatorFlags and read by getIcon.
	 */
	private static final String ISCHECKEDOUT = "CheckOutIconMutator.isCheckedOut";
	private static final String ISDIFFERENTLOCATION = "CheckOutIconMutator.isDifferentLocation";
	private static final String ISLOCKED = "CheckOutIconMutator.isLocked";


	public Collection<PropertyKey> getKeys() {
		return KEYS;
	}
	
	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags) {

		// A missing flags property counts as 0, so the node is treated as neither locked nor
		// checked out.
		int flags = propertyMap.getInt(PropertyKey.FLAGS_DIRECT, 0);
		// 0x10: locked flag
		mutatorFlags.put(ISLOCKED, ((flags & 0x10) != 0));

		// only if checked out (0x20: checked-out flag)
		if ((flags & 0x20) != 0) {
			mutatorFlags.put(ISCHECKEDOUT, Boolean.TRUE);

			// the checked out path may point to another location
			// -> indicate that it may differ from its original location
			String checkOutPath = propertyMap.getString(PropertyKey.CHECKOUTPATH_DIRECT, null);

			// The location flag is set only when a checkout path exists; without it the plain
			// checked-out overlay is used.
			if (checkOutPath != null) {
				PlatformFile checkOutFile = PlatformManager.fileFromServerPath(checkOutPath);
				PlatformFile localFile = PlatformManager.fileFromServerPath(propertyMap.getString(PropertyKey.LOCALPATH_DIRECT, null));
				mutatorFlags.put(ISDIFFERENTLOCATION, !checkOutFile.equals(localFile));
			}
		}
		return mutatorFlags;
	}
	
	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		String checkedOutIcon = null;
		Boolean isLocked = (Boolean) mutatorFlags.get(ISLOCKED);
		Boolean isCheckedOut = (Boolean) mutatorFlags.get(ISCHECKEDOUT);
		// Locked takes precedence: flags 0x30 give the multi overlay, 0x10 the remote overlay, and
		// 0x20 the checked-out or different-location overlay.
		if (isLocked != null && isLocked.booleanValue() && isCheckedOut != null && isCheckedOut.booleanValue()) {
			checkedOutIcon = "Tree.checkOutMultiOverlayIcon";
		} else if (isLocked != null && isLocked.booleanValue()) {
			checkedOutIcon = "Tree.checkOutRemoteOverlayIcon";
		} else if (isCheckedOut != null && isCheckedOut.booleanValue()) {
			checkedOutIcon = "Tree.checkOutOverlayIcon";
			Boolean isDifferentLocation = (Boolean) mutatorFlags.get(ISDIFFERENTLOCATION);
			if (isDifferentLocation != null && isDifferentLocation.booleanValue()) {
				checkedOutIcon = "Tree.checkOutDiffLocOverlayIcon";
			}
		}
		if (checkedOutIcon != null) {
			return new OverlayIcon(icon, UIManager.getIcon(checkedOutIcon));
		} else {
			return icon;
		}
	}
}
