package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * A DbNode representing a standard user.
 *
 *
 */
public class UserNode extends UserBaseNode
{
    ////////////////////////////// Constants ///////////////////////////////

	private static final int FLAGS = 16;

    /**
     * The key for accessing an user's email address.
     */
    public static final PropertyKey EMAIL_DIRECT = PropertyKey.get("Email", FLAGS);
	public static final PropertyKey LICENSE_AGREEMENT_ACCEPTED = PropertyKey.get("LicenseAgreementAccepted", FLAGS);


    ///////////////////////////  Constructor ///////////////////////////////

    protected UserNode(final RequestFactory requests, Node parent)
    {
        super(requests, parent);
    }

    ////////////////////////////// Actions ///////////////////////////////

	public void accept(NodeVisitor visitor)
		throws CommandFailedException, OperationVetoException
	{
		visitor.visitUser(this);
	}


	public boolean isOriginal() throws CommandFailedException {
		final int flags = getFlags();
		return ((flags & DbNode.OBJECT_LINK) == 0);    // flag 2 marks a link node
	}

	/**
	 * A link node resolves to the node named by its LINKTARGET_DIRECT handle.
	 */
	public UserNode getOriginal() throws CommandFailedException {
		if (isOriginal()) {
			return this;
		}
		final Handle originalHandle = properties().getHandle(PropertyKey.LINKTARGET_DIRECT);
		// The cast assumes the link target is a user node. Any other node type throws
		// ClassCastException.
		final UserNode original = (UserNode)DbNode.createFromHandle(this, originalHandle);
		if (original == null) {
			// This is thrown explicitly, so it fires even when assertions are disabled.
			throw new AssertionError("Could not find the original user node "
					+ "for the user link node: " + this + " and original handle: " + originalHandle);
		}
		return original;
	}


	////////////////////////////// Properties ///////////////////////////////

	/**
	 * Returns the email address of this object, or "" if the object has no email address attached.
	 *
	 * @return the email address of this object
	 */
	public String getEmail() throws CommandFailedException
	{
		// A missing email yields "" rather than null.
		return properties().getString(EMAIL_DIRECT, "");
	}

	/**
	 * Sets the email of this object to the specified string.
	 *
	 * @param email the new email for this object
	 */
	public void setEmail(String email)  throws CommandFailedException {
		final NodeProperties p = properties();
		p.set(EMAIL_DIRECT, email);
	}

}
