/*
 * File node for a deleted item. It records whether the item can be restored, reads its last user
 * and comment through attribute singletons, and sends visitors to visitDeletedFile.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.connection.RequestFactory;

public class DeletedFileNode extends FileNode implements DeletedItemCommands {
  private boolean isRestorable;

  protected DeletedFileNode(final RequestFactory requests, final Node parent, final boolean isRestorable) {
    super(requests, parent);
    this.isRestorable = isRestorable;
  }

  public boolean isRestorable() {
    return isRestorable;
  }

  public String getUser() throws CommandFailedException {
    return CurrentLastUserAttribute.getInstance().getUser(this);
  }

  public String getComment() throws CommandFailedException {
    // Returns an empty string when no comment is set.
    return CommentAttribute.getInstance().get(this, "");
  }

  @Override
  public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
    visitor.visitDeletedFile(this);
  }
}
