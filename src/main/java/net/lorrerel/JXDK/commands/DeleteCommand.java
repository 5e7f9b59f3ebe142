package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.params.PersistentParam;
import net.lorrerel.JXDK.visitors.DeleteVisitor;
import net.lorrerel.common.Settings;
import net.lorrerel.common.ToStringHelper;

/**
 * The DeleteCommand class represents the command to delete an object on the server.
 */
public class DeleteCommand
        implements Param, Command<DbNode>, PersistentParam {

  // ==================== Variables ====================
  private RemovePolicy removePolicy;
  private boolean deleteLocal;
  /**
   * Initialised here, while the other fields are set in the constructor; initFromSettings can
   * replace it.
   */
  private OverrideReservedPolicy overrideReservedPolicy = OverrideReservedPolicy.ASK;
  private String comment;


  // ==================== Constructor ====================
  /**
   * Creates a new DeleteCommand. Instances should be obtained
   * through {@link #create()}.
   */
  protected DeleteCommand() {
    this.removePolicy = RemovePolicy.ASK;
    this.deleteLocal = false;
    this.comment = "";
  }


  // ==================== Public static methods ====================
  /**
   * Creates a new DeleteCommand from the
   * {@link CommandFactory CommandFactory}.
   */
  public static DeleteCommand create() {
    return CommandFactory.getInstance().createParam(DeleteCommand.class);
  }


  // ==================== Public methods ====================
  /**
   * Sets the remove policy for the deletion.
   * <p>
   * Default is {@link RemovePolicy#ASK ASK}.
   */
  public void setRemovePolicy(RemovePolicy policy) {
    if (policy == null) {
      throw new NullPointerException("policy");
    }
    this.removePolicy = policy;
  }


  /**
   * Returns the remove policy to use for the deletion. Default remove
   * policy is {@link RemovePolicy#ASK ASK}
   */
  public RemovePolicy getRemovePolicy() {
    return removePolicy;
  }

  /**
   * Sets whether local versions of deleted objects should be removed
   * or not. Default is false.
   */
  public void setDeleteLocal(boolean deleteLocal) {
    this.deleteLocal = deleteLocal;
  }

  /**
   * Gets whether local versions of deleted paths should be removed
   * or not. Default is false.
   */
  public boolean getDeleteLocal() {
    return deleteLocal;
  }


  /**
   * Gets the comment used on the server.
   *
   * @return The comment.
   */
  public String getComment() {
    return comment;
  }


  /**
   * Sets the comment that is used in the delete on the server.
   *
   * @param comment Comment to associate with the change on the server.
   */
  public void setComment(String comment) {
    if (comment == null) {
      throw new NullPointerException("comment");
    }
    this.comment = comment;
  }


  /**
   * Returns the override reserved policy. Default is
   * {@link OverrideReservedPolicy#ASK ASK}
   */
  public OverrideReservedPolicy getOverrideReservedPolicy() {
    return overrideReservedPolicy;
  }

  /**
   * Sets the override reserved policy.
   */
  public void setOverrideReservedPolicy(OverrideReservedPolicy policy) {
    // Unlike the other setters this one accepts null, and writeToSettings would then throw
    // NullPointerException.
    this.overrideReservedPolicy = policy;
  }

  /**
   * Clones the DeleteCommand.
   *
   * @return DeleteCommand.
   */
  public Object clone() {
    try {
      // A shallow copy; every field is immutable or a primitive, so the copy shares no mutable
      // state.
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }

  /**
   * Returns a String representation.
   *
   * @return String.
   */
  public String toString() {
    return new ToStringHelper(this).appendProperties(this).toString();
  }



  /**
   * Executes the command and returns the deleted node (or null if no
   * node was deleted)
   *
   * @param handler The ReponseHandler.
   * @param context The context (node) to execute the command on.
   *
   * @return DbNode The dbNode, or null.
   * @exception CommandFailedException If command fails.
   * @exception OperationVetoException If operation is vetoed.
   */
  public DbNode execute(ResponseHandler handler, Node context)
          throws CommandFailedException, OperationVetoException {
    return executeDelete(handler, context);
  }

  public DbNode executeDelete(ResponseHandler handler, Node context)
          throws CommandFailedException, OperationVetoException {
    // The visitor does the deletion while walking from the context node and records the deleted
    // node, which may be null.
    DeleteVisitor visitor = CommandVisitorAccessor.instance().createDeleteVisitor(handler, this);
    context.accept(visitor);
    return visitor.getDeletedNode();
  }


  public void initFromSettings() {
    Settings settings = Settings.getInstance();
    // The stored name must match an OverrideReservedPolicy constant exactly, or valueOf throws
    // IllegalArgumentException; when nothing is stored it falls back to ASK.
    overrideReservedPolicy =
        OverrideReservedPolicy.valueOf(settings.getString("net.lorrerel.JXDK.params.DeleteCommand.overrideReserved",
                                                          OverrideReservedPolicy.ASK.name()));
  }


  public void writeToSettings() {
    Settings settings = Settings.getInstance();
    // Only the override reserved policy is persisted; the remove policy, local deletion flag and
    // comment are not saved.
    settings.set("net.lorrerel.JXDK.params.DeleteCommand.overrideReserved", overrideReservedPolicy.name());
  }

}
