package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEventModel;

/**
 * Current comment (checkin comment, actually).
 * 
 */
public final class SetCommentAction extends AbstractNodeAction {

  /**
   * Current comment.
   */
  public static final String PROPERTY_VERSION_COMMENT = PropertyKey.CHECKINCOMMENT_DIRECT
      .getPropertyName();

  /**
   * default constructor
   */
  public SetCommentAction() {
    super();
    setName("SetCommentAction");
  }

  /**
   * Return a <code>NodeActionExecutor</code> that sets the comment of
   * each node to the value taken from the cell edit event.
   */
  protected AsynchronousExecutor createAsynchronousExecutor(
      ActionEvent actionEvent) {
    return new SetCommentActionExecutor(actionEvent);
  }

  /**
   * Reads the comment from a cell edit event at construction, so every node in one run gets the
   * same text.
   */
  private class SetCommentActionExecutor extends AsynchronousExecutor {

    private String comment = "";

    // constructor
    public SetCommentActionExecutor(ActionEvent actionEvent) {
      super(actionEvent);
      setEventVisitor(new ActionEventVisitor() {

        protected void visitNodeCellEditEvent(NodeCellEditEvent event) {
          // The editor value is cast straight to String and trimmed; a null value here would throw
          // before showDialog is reached.
          comment = (String)event.getEditorValue();
          comment = comment.trim();
        }
      });
    }

    /**
     * Set the current comment
     */
    protected void performAction(Node node, ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {
      node.properties().set(PropertyKey.get(PROPERTY_VERSION_COMMENT), comment);
      // Notifies listeners after the property write so views refresh with the new comment.
      NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
    }

    /**
     * No dialog is shown; the action proceeds if a comment is available.
     */
    protected boolean showDialog(Component parentComponent,
        Object preparedResult) {
      // With the field starting as an empty string, this is true unless the visitor stored null,
      // so an empty comment is still written.
      return comment != null;
    }

  }

  /**
   * Return a <code>ActionEnableChecker</code> that dis/en-ables the enabled
   * state of this <code>Action</code>, depending on the selection and the
   * state of the selected <code>DbNode</code>s.
   */
  protected ActionEnableChecker createEnableChecker() {
    return new SetCommentEnableChecker();
  }

  protected static class SetCommentEnableChecker extends
      AbstractActionEnableChecker {

    // constructor
    public SetCommentEnableChecker() {
      super();
      // Listens to update events so the enabled state follows changes to the watched flags, such
      // as a checkout.
      setHandleUpdateEvents(true);
    }

    /**
     * Can't set the comment on deleted items, projects, non-database nodes
     * and checked out nodes.
     */
    public boolean acceptNode(Node selNode) throws CommandFailedException {
      // Only database nodes carry a checkin comment; deleted items and projects are excluded as
      // well.
      if (!(selNode instanceof DbNode)
          || selNode instanceof DeletedItemsFolderBaseNode
          || selNode instanceof DeletedItemCommands
          || selNode instanceof ProjectNode)
        return false;
      return (!((DbNode)selNode).isCheckedOut());
    }

    /**
     * Returns the keys needed to check the enabled state.
     */
    public Collection getKeys() {
      // FLAGS_DIRECT is prefetched because acceptNode reads the checked-out state from it.
      return Collections
          .singleton(PropertyKey.FLAGS_DIRECT);
    }

  }

}
