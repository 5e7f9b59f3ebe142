package net.lorrerel.JXDK;

/**
 * A {@link BrokenLinkException} is thrown when a link node cannot be
 * resolved.
 */
public class BrokenLinkException extends CommandFailedException {

	private LinkNode node;

	public BrokenLinkException(LinkNode node, String linkName) {
		super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.BrokenLinkException.Message", new Object[] {linkName});

		// The check runs after super, because a constructor must call super first; the message
		// uses only linkName.
		if(node == null) {
			throw new NullPointerException("node");
		}

		this.node = node;
	}

	/**
	 * Returns the node that cannot be resolved.
	 */
	public LinkNode getNode() {
		return node;
	}

}
