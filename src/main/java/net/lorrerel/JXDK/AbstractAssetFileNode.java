/*
 * A file node that supports cloaking and exposes its modification time, last modifying user and
 * comment. Visitors are sent to visitAbstractAssetFile. Cloak state is read and written through
 * VersionControlDelegate. The structure cache is built from the history container node obtained
 * for this node, so the history container, not a folder listing, is the structure beneath the
 * file.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.cache.SingletonStructureCache;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Instant;

public class AbstractAssetFileNode extends FileNode implements BasicVersionControlCommands {

	protected AbstractAssetFileNode(RequestFactory requests, Node parent) {
		super(requests, parent);
	}

	@Override
	public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
		visitor.visitAbstractAssetFile(this);
	}

	public void setCloaked(ResponseHandler responseHandler, boolean cloaked) throws CommandFailedException, OperationVetoException {
		VersionControlDelegate.setCloaked(this, responseHandler, cloaked);
	}

	public boolean isCloaked() throws CommandFailedException {
		return VersionControlDelegate.isCloaked(this);
	}

	@Override
	protected StructureCache createStructureCache() {
		// The cache wraps the HistoryContainerNode that HistoryContainerNode.getInstance returns
		// for this node.
		return new SingletonStructureCache(HistoryContainerNode.getInstance(this));
	}

	/**
	 * @return the modification time of the file
	 */
	public Instant getModificationTime() throws CommandFailedException {
		return properties().getInstant(PropertyKey.SMOT_DIRECT);
	}

	/**
	 * @return user that modified the file last
	 */
	public String getUser() throws CommandFailedException {
		return CurrentLastUserAttribute.getInstance().getUser(this);
	}

	/**
	 * @return the file's comment, or "" if no comment is present.
	 */
	public String getComment() throws CommandFailedException {
		return CommentAttribute.getInstance().get(this, "");
	}

}
