package net.lorrerel.JXDK;

/**
 * Interface for the basic set of commands that are on all nodes with VersionControl
 *
 */
public interface BasicVersionControlCommands {

	/**
	 * Makes this node cloaked, or removes the cloak status.
	 */
	void setCloaked(ResponseHandler responseHandler, boolean value) throws CommandFailedException, OperationVetoException;

	/**
	 * Returns the cloak status of this node
	 */
	boolean isCloaked() throws CommandFailedException;

}
