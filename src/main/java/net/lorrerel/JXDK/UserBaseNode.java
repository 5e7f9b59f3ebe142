package net.lorrerel.JXDK;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * A node which represents a user or a group of users.
 * <p/>
 * This class contains methods which are common to {@link UserNode}s and
 * {@link UserGroupNode}s
 *
 *
 */
public class UserBaseNode extends SystemFolderNode
{
	///////////////////////////  Constructor ///////////////////////////////

    protected UserBaseNode(final RequestFactory requests, Node parent)
		{
			// Users and groups share this base, so comment handling is defined once for both.
			super(requests, parent);
		}


	////////////////////////////// Properties ///////////////////////////////

	/**
	 * Returns the comment of this object, or "" if the object has no comment attached.
	 *
	 * @return the comment of this object
	 */
	public String getComment() throws CommandFailedException {
		// A node without a comment yields an empty string, never null.
		return CommentAttribute.getInstance().get(this, "");
	}

	/**
	 * Sets the comment of this object to the specified string.
	 *
	 * @param comment the new comment for this object
	 */
	public void setComment(String comment) throws CommandFailedException {
		// The comment is written through the shared CommentAttribute, the same attribute
		// getComment reads.
		final CommentAttribute commentAttr = CommentAttribute.getInstance();
		commentAttr.set(this, comment);
	}

}
