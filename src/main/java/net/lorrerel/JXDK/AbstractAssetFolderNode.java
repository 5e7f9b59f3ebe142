/*
 * A versionable folder node that sends visitors to visitAbstractAssetFolder and caches its
 * structure in a VersionableFolderStructureCache.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.cache.VersionableFolderStructureCache;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.RequestFactory;

public class AbstractAssetFolderNode extends VersionControlFolderNode {

	protected AbstractAssetFolderNode(RequestFactory requests, Node parent) {
		super(requests, parent);
	}

	@Override
	public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
		visitor.visitAbstractAssetFolder(this);
	}

	@Override
	StructureCache createStructureCache() {
		return new VersionableFolderStructureCache(this);
	}

	public boolean isDiskItem() throws CommandFailedException {
		// A folder is a disk item only if it is not a system object and has DISKAAFOLDER_CAPABLE.
		// For system objects the capability is never queried.
		return !isSystemObject() && hasCapability(CapabilityType.DISKAAFOLDER_CAPABLE);
	}

}
