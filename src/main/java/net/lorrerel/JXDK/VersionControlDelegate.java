/*
 * Static cloaking helpers shared by version-controlled file and folder nodes: setting a cloak
 * state always fails with CommandFailedException, and the cloak query always reports false.
 */
package net.lorrerel.JXDK;

/**
 * Delegate class which deactivates cloaking for all version controlled objects.
 *
 *
 */
class VersionControlDelegate {

    /**
     * Private Constructor.
     */
    private VersionControlDelegate() {
	super();
    }

    /**
     * @see VersionControlCommands#setCloaked overridden in all VersionControlCommand objects.
     */
    private static void setCloakedDirect(final DbNode node,
					 final ResponseHandler responseHandler, final boolean state)
	    throws CommandFailedException, OperationVetoException {
	throw new CommandFailedException("cloaking is not supported any more");
    }

    public static void setCloaked(final DbNode node,
				  final ResponseHandler responseHandler, final boolean state)
            throws CommandFailedException, OperationVetoException {
	// Throws for every argument combination, including a null node or handler, since none of the
	// parameters is read.
	throw new CommandFailedException("cloaking is not supported any more");
    }

    /**
     * @see VersionControlCommands#isCloaked
     */
    private static boolean isCloakedDirect(final DbNode node) throws CommandFailedException {
	return false;
    }

    public static boolean isCloaked(final DbNode node) throws CommandFailedException {
	// Returns false for any node without reading it, so every version-controlled node reports
	// itself as not cloaked.
	return false;
    }
}
