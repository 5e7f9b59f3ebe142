package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.TransactionManager;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.params.BasicRollbackParam;
import net.lorrerel.JXDK.security.RollbackPermission;
import net.lorrerel.JXDK.visitors.GetVersionVisitor;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StringUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Version node in the history node tree of an object.
 * The properties of this node describe the state of the
 * object at the time of the operation that this version represents.
 *
 */
public class VersionNode extends HistoryNode {

  private final static Logger LOG = Logger.getLogger(
      VersionNode.class.getName());

  /**
   * Lazily built by getActionsString and then never refreshed; transient, so it is rebuilt after
   * deserialization.
   */
  private transient String actionsString;

  /**
   * The kinds of actions recorded for a version.
   */
  public enum ActionType {
     ACTION_UNDEFINED(0, "undefined", "net.lorrerel.JXDK.VersionNode.ActionName.Undefined")
   , ACTION_IMPORT(1, "import", "net.lorrerel.JXDK.VersionNode.ActionName.Import")
   , ACTION_CHECK_IN(2, "check in", "net.lorrerel.JXDK.VersionNode.ActionName.CheckIn")
   , ACTION_ROLLBACK(3, "rollback", "net.lorrerel.JXDK.VersionNode.ActionName.Rollback")
   , ACTION_EXPLICIT(4, "explicit", "net.lorrerel.JXDK.VersionNode.ActionName.Explicit")
   , ACTION_NEW_FILE(5, "new file", "net.lorrerel.JXDK.VersionNode.ActionName.NewFile")
   , ACTION_RENAME(6, "rename", "net.lorrerel.JXDK.VersionNode.ActionName.Rename")
   , ACTION_MOVE(7, "move", "net.lorrerel.JXDK.VersionNode.ActionName.Move")
   , ACTION_DELETED(8, "delete", "net.lorrerel.JXDK.VersionNode.ActionName.Deleted")
   , ACTION_UNDELETED(9, "undelete", "net.lorrerel.JXDK.VersionNode.ActionName.Undeleted")
   ;
   private final String name;
   private final String key;
   private final int value;

   /**
    * Looks up the action type for the given numeric value.
    * @param value int
    * @return ActionType
    */
   public static ActionType valueOf(int value) {
      // Linear scan over all constants; values outside 0..9 throw rather than return null.
      ActionType[] types = ActionType.values();
      for (ActionType type : types) {
        if (type.value == value) {
          return type;
        }
      }
      throw new IllegalArgumentException("Invalid action type value: " + value);
    }

   /**
    * Checks whether any of the given actions is a structural change.
    * @param actions ActionType[]
    * @return boolean
    */
   public static boolean containsStructuralChange(ActionType[] actions) {
      for (ActionType action : actions) {
        if (action.isStructuralChange()) {
          return true;
        }
      }
      return false;
    }

   /**
    * JXDK action Types
    */
   private ActionType(int value, @NonNls String name,  @NonNls String key) {
      this.value = value;
      this.name = name;
      this.key = key;
    }

   /**
    * Get Localized name
    * @return String - localized resource name
    */
   public String getLocalizedName() {
      return JXDKLocalization.getInstance().getString(key);
    }

   /**
    * whether the action is a structural change
    * @return boolean
    */
   public boolean isStructuralChange() {
      // Only delete, move, rename and undelete count; import, check in, rollback and new file do
      // not.
      return (this == ACTION_DELETED
             || this == ACTION_MOVE
             || this == ACTION_RENAME
             || this == ACTION_UNDELETED);
    }

   /**
    * Returns the plain action name.
    * @return String
    */
   public String toString() {
      return name;
    }
  }

  /**
   * Constructs a VersionNode and attaches it to its parent.
   *
   *
   * @param  requests Requests instance to use to access the repository
   * @param  parent the parent node to create a versionnode for..
   */
  protected VersionNode(RequestFactory requests, Node parent) {
    super(requests, parent);
  }

 /**
   * Accepts a {@link NodeVisitor} to visit this node.
   *
   *
   * @param  visitor - the visitor
   * @throws CommandFailedException - when visitation fails
   * @throws OperationVetoException - when the operation is disallowed
   */
  public void accept(NodeVisitor visitor)
    throws CommandFailedException , OperationVetoException {
    visitor.visitVersion(this);
  }

  /**
   * Gets time.
   *
   *
   * @return the Time
   * @throws CommandFailedException when fails
   */
  public Instant getTime() throws CommandFailedException {
    return properties().getInstant(PropertyKey.SCCT_DIRECT);
  }

  /**
   * Gets comment.
   *
   *
   * @return the comment
   * @throws CommandFailedException when fails
   */
  public String getComment() throws CommandFailedException {
    return CommentAttribute.getInstance().get(this, "");
  }

  /**
   * Gets user.
   *
   *
   * @return the user name
   * @throws CommandFailedException when fails
   */
  public String getUser() throws CommandFailedException {
    return properties().getString(PropertyKey.CHANGEDBY_DIRECT);
  }

  /**
   * Gets list of actions
   *
   *
   * @return array of  actions
   * @throws CommandFailedException when fails
   */
  public ActionType[] getActions() throws CommandFailedException {
    // A token that is not an integer or matches no ActionType raises IllegalArgumentException
    // (NumberFormatException is a subclass), which is logged, and the whole list falls back to a
    // single ACTION_UNDEFINED.
    try {
      final String actionList = properties().getString(PropertyKey.ACTION_LIST_DIRECT);
      // Actions are stored as numeric values separated by '|', e.g. "2|6" gives CHECK_IN, RENAME;
      // empty tokens are skipped, so an empty string gives an empty array.
      final StringTokenizer st = new StringTokenizer(actionList, "|");
      final List<ActionType> list = new ArrayList<ActionType>();
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        list.add(ActionType.valueOf(Integer.parseInt(token)));
      }
      return list.toArray(new ActionType[list.size()]);
    } catch (IllegalArgumentException ex) {
      LOG.log(Level.SEVERE, "", ex);
    }
    return new ActionType[] {ActionType.ACTION_UNDEFINED };
  }

  /**
   * Gets the action string.
   *
   * @return - the name string
   * @throws CommandFailedException when fails
   */
  public String getActionsString() throws CommandFailedException {
    // Computed once per instance; later changes to the action list property are not reflected.
    if (actionsString == null) {
      StringBuilder sb = new StringBuilder(30);
      ActionType[] actions = getActions();

      // Joins localized names with ", " and no trailing separator.
      for (int i = 0; i < actions.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(actions[i].getLocalizedName());
      }

      actionsString = sb.toString();
    }

    return actionsString;
  }

  /**
   * Gets the size of the contents of this node.
   *
   *
   * @return the size of the contents.
   * @throws CommandFailedException when fails
   */
  public long getSize() throws CommandFailedException {
    return properties().getLong(PropertyKey.SFSZ_DIRECT);
  }

  /**
   * Gets whether online.
   *
   *
   * @return the Online
   * @throws CommandFailedException when fails
   */
  public boolean isOnline() throws CommandFailedException {
    return properties().getBoolean(PropertyKey.ISONLINE_DIRECT);
  }

  /**
   * Gets version number.
   *
   *
   * @return the Version Number
   * @throws CommandFailedException when fails
   */
  public int getVersionNum() throws CommandFailedException {
    // The stored property counts from 1; this returns it zero-based, so stored 5 gives 4.
    return properties().getInt(PropertyKey.VERSIONNUM_DIRECT) - 1;
  }

  /**
   * Gets target path (i.e. the path of the node to which
   * this VersionNode is a version).
   *
   *
   * @return the target path.
   * @throws CommandFailedException when fails
   */
  public String getTargetPath() throws CommandFailedException {
    return getDbParent().getDbPath();
  }

  /**
   * Gets the name string.
   *
   *
   * @return - the name string
   * @throws CommandFailedException when fails
   */
  public String getName() throws CommandFailedException {
    // The name is the zero-based number, unpadded, unlike getDisplayName.
    return String.valueOf(getVersionNum());
  }

  /**
   * Gets this nodes DisplayName.
   *
   * @return Node's display name.
   * @throws CommandFailedException when fails
   */
  public String getDisplayName() throws CommandFailedException {
    // Adds back the 1 removed by getVersionNum and left-pads to three digits, e.g. stored 7 gives
    // "007"; numbers of three or more digits stay unpadded.
    int versionNum = getVersionNum() + 1;
    String name = Integer.toString(versionNum);
    if (name.length() < 3) {
      name = StringUtilities.createString('0', 3 - name.length()) + name;
    }
    return name;
  }

  /**
   * Rolls back this version to becoming (result of Rollback command)
   * the latest version of the parent history node. This operation
   * affects its parent node.
   *
   *
   * @param  responseHandler where information and progress is directed to.
   * @param  param parameters for the underlying Rollback request. The
   *               comment property is applied to the rollback action, the
   *               getLocalCopy and convertCRLF properties control retrieval
   *               of the new latest version.
   * @return The version node object that has been created, or null if
   *         nothing was rolled back.
   * @throws CommandFailedException on failure of the operation
   * @throws OperationVetoException the veto exception
   */
  public VersionNode rollback(
    ResponseHandler responseHandler, BasicRollbackParam param)
    throws CommandFailedException, OperationVetoException {
    // Both arguments are dereferenced later, so nulls are rejected before any server traffic.
    if ((responseHandler == null) || (param == null)) {
      throw new IllegalArgumentException("parameter == null");
    }

    assert getParent() != null : "no parent";

    // if we're already at the latest version nothing to rollback
    if (isLatestVersion()) {
      return null;
    }

    VersionNode newVersion;

    newVersion = doRollbackWithGet(responseHandler, param);

    return newVersion;
  }

  /**
   * Do rollback with get.
   * Performs the rollback with the request variant supported by the server
   * and, if requested, retrieves the new latest version afterwards.
   *
   *
   * @param  responseHandler ResponseHandler
   * @param  param BasicRollbackParam
   * @return the new version node, or null if no version was created
   * @throws CommandFailedException when the command fails
   * @throws OperationVetoException when the operation fails due
   *                                to user intervention
   */
  private VersionNode doRollbackWithGet(ResponseHandler responseHandler,
      BasicRollbackParam param)
      throws CommandFailedException, OperationVetoException {
    final boolean getLocalCopy = param.getGetLocalCopy();
    // Announces the coming local retrieval before the rollback so progress covers both steps.
    if (getLocalCopy) {
      responseHandler.fireOperationEvent(this, null, 2);
    }
    VersionNode newVersion;
    // The server's reported capabilities pick the request form; both paths return null when no
    // version was created.
    if (getConnection().getServerInfo().getCapabilities().contains(
        CapabilityType.COPYONROLLBACK_CAPABLE)) {
      newVersion = doNewRollbackForIPoX(responseHandler, param);
    } else {
      newVersion = doOldRollbackForIPiX(responseHandler, param);
    }
    if (newVersion != null) {
      Node nodeToGet = getDbParent();
      int updateFlags = 0;
      GetLatestVersionCommand getParam = GetLatestVersionCommand.create();

      // transfer settings
      getParam.setConvertCRLF(param.getConvertCRLF());
      if (getLocalCopy) {
        getParam.executeGetLatestVersion(responseHandler, nodeToGet);
        // Flag 4 is set only when the latest version was actually fetched locally.
        updateFlags |= 4;
      }

      if (nodeToGet instanceof DbNode) {
        // Cached properties of the object are discarded so later reads show the rolled-back state.
        nodeToGet.properties().flushAll();
        Transaction transaction = getConnection().getTransactionManager().getTransaction(false);
        if (transaction != null) {
          transaction.setModified(((DbNode) nodeToGet).getHandle());
        }
        updateFlags |= 3;
      }
      // No update event fires if the parent was not a DbNode and nothing was fetched.
      if (updateFlags != 0) {
        NodeEventModel.getInstance().fireNodeUpdatedEvent(nodeToGet, updateFlags);
      }
    } else {
      if (getLocalCopy) {
        // Closes the operation announced before the rollback, since no retrieval will happen when
        // nothing was created.
        responseHandler.fireOperationEvent(this, null, true);
        responseHandler.fireOperationEvent(this, null, false);
      }
    }
    return newVersion;
  }

  /**
   * Rollback for servers that support copy on rollback; uses the
   * rollback request of the node accessor.
   * @param responseHandler ResponseHandler
   * @param param BasicRollbackParam
   * @throws CommandFailedException when the command fails
   * @throws OperationVetoException when the operation fails due
   *                                to user intervention
   * @return new VersionNode
   */
  private VersionNode doNewRollbackForIPoX(ResponseHandler responseHandler,
      BasicRollbackParam param) throws CommandFailedException, OperationVetoException {
    VersionNode newVersionNode = null;
    responseHandler.fireOperationEvent(this, "Rollback", true);
    try {
      final Handle newVersion = new RollbackVisitorCommand(param.getComment()).execute(responseHandler, this);
      DbNode rollbackedNode = getDbParent();
      TransactionManager tm =rollbackedNode.getConnection().getTransactionManager();
      // The object and the new version are marked modified only inside an open transaction;
      // getTransaction(false) returns null when none is open.
      if (tm.getSupportsTransactions()) {
        Transaction transaction = tm.getTransaction(false);
        if (transaction != null) {
          transaction.setModified(rollbackedNode.getHandle());
          transaction.setModified(newVersion);
        }
      }
      // The history children are refreshed first so findVersion can resolve the newly created
      // version.
      getParent().children().updateIfNeeded(false);
      newVersionNode = findVersion(newVersion);
    }
    finally {
      // The end event fires even when the request throws, keeping start and end events paired.
      responseHandler.fireOperationEvent(this, "Rollback", false);
    }
    return newVersionNode;
  }

  /**
   * Rollback via the "Rollback" command, for servers without copy on rollback.
   * @param responseHandler ResponseHandler
   * @param param BasicRollbackParam
   * @throws CommandFailedException when the command fails
   * @throws OperationVetoException when the operation fails due
   *                                to user intervention
   * @return new VersionNode, or null if the versions are identical
   */
  private VersionNode doOldRollbackForIPiX(ResponseHandler responseHandler, BasicRollbackParam param)
      throws CommandFailedException , OperationVetoException {
    Node newVersionNode = null;
    responseHandler.fireOperationEvent(this, "Rollback", true);
    try {
      DbNode rollbackedNode = getDbParent();
      // Permission is checked here before the request is sent.
      rollbackedNode.checkPermission(new RollbackPermission());
      ParamList params = new ParamList();
      params.set("Comment", param.getComment());
      params.set("RollbackProperties", Boolean.TRUE);
      ParamList outParams = runCommand(responseHandler, "Rollback", params);
      // When the server reports the versions identical, no new version exists and null is returned
      // without refreshing children.
      boolean versionsIdentical = outParams.getBoolean("VCIdentical");

      if (!versionsIdentical) {
        TransactionManager tm =rollbackedNode.getConnection().getTransactionManager();
        Handle newVersion = outParams.getHandle("ObjectHandle");
        if (tm.getSupportsTransactions()) {
          Transaction transaction = tm.getTransaction(false);
          if (transaction != null) {
            transaction.setModified(rollbackedNode.getHandle());
            transaction.setModified(newVersion);
          }
        }
        getParent().children().updateIfNeeded(false);
        newVersionNode = findVersion(newVersion);
      } else {
        newVersionNode = null;
      }
    }
    finally {
      responseHandler.fireOperationEvent(this, "Rollback", false);
    }
    // findVersion already returns VersionNode, so the cast only narrows the local Node variable;
    // null passes through.
    return (VersionNode) newVersionNode;
  }

  /**
   * Gets this particular version by visiting it with a
   * {@link GetVersionVisitor}.
   *
   *
   * @param  responseHandler where information and progress is directed to.
   * @param  param Parameters for the underlying Get request..
   * @throws CommandFailedException on failure of the operation
   * @throws OperationVetoException the veto exception
   */
  public synchronized void getVersion(
      ResponseHandler responseHandler,
      BasicGetVersionParam param)
    throws CommandFailedException , OperationVetoException {
    this.accept(new GetVersionVisitor(responseHandler, param));
  }

  /**
   * gets the Version this version is rolled back from.
   * The node returned remains a child of this node's parent!
   *
   *
   * @return the Version the rolled back from, or null if not set
   * @throws CommandFailedException when the command fails
   **/
  public VersionNode getRollbackFrom() throws CommandFailedException {
    assert getParent() != null : "no parent";

    VersionNode rollbackFrom = null;

    try {
      Handle rollbackFromHandle = properties().getHandle(
          PropertyKey.ROLLBACK_FROM_DIRECT);

      // The stored handle must refer to a version; any other type is treated as a broken
      // invariant.
      if (rollbackFromHandle.getType() != Handle.Type.VERSION) {
        throw new AssertionError(
            "VersionControl_RollbackFrom didn't return version handle");
      }

      getParent().children().updateIfNeeded(false);
      rollbackFrom = findVersion(rollbackFromHandle);

    } catch (PropertyNotSetException ex) {}
    return rollbackFrom;
  }

  /**
   * Gets the VersionNode for the given version handle.
   *
   * @param handle Handle
   * @throws CommandFailedException when the command fails
   * @return the version node
   */
  protected VersionNode findVersion(Handle handle) throws CommandFailedException {
    final VersionNode version = (VersionNode) DbNode.createFromHandle(this, handle);
    if (version != null) {
      // The resolved version must share this node's history parent; a missing node is an invariant
      // failure, not a null result.
      assert version.getParent() == getParent();
    } else {
      throw new AssertionError(
          "Can't find version node for handle " + handle);
    }
    return version;
  }

  /**
   * Checks if this version is the latest version of the parent history node.
   *
   *
   * @return true, if is latest version
   * @throws CommandFailedException on errors
   */
  public boolean isLatestVersion() throws CommandFailedException {
    return getVersionDifference() == 0;
  }

  /**
   * Checks if this version is the backward version of the parent
   * history node. This is the version next to the latest version.
   *
   *
   * @return true, if is the version before the latest
   * @throws CommandFailedException on errors
   */
  public boolean isBackVersion() throws CommandFailedException {
    return getVersionDifference() == 1;
  }

  /**
   * checks how many versions the object lies ahead of this version
   *
   *
   * @return the number of versions ahead.
   * @throws CommandFailedException when the command fails
   */
  private int getVersionDifference() throws CommandFailedException {
    DbNode dbParent = getDbParent();
    int latestVersionNum = dbParent.properties().getInt(
        PropertyKey.VERSIONNUM_DIRECT);
    int thisVersionNum = this.properties().getInt(
        PropertyKey.VERSIONNUM_DIRECT);
    // Both numbers use the stored 1-based form, so their difference is unaffected; 0 means latest,
    // 1 means the one before.
    return latestVersionNum - thisVersionNum;
  }

  /**
   * Resolves and returns the parent node & returns this to caller.
   *
   *
   * @return the parent node
   * @throws CommandFailedException when the command fails
   */
  Node resolveParent() throws CommandFailedException {
    // The history container is looked up under the object node rather than stored.
    Node parent = JXDKUtilities.findNode(getDbParent(), "NxN:History");

    if (parent == null) {
      throw new AssertionError("No HistoryContainer node found!");
    }

    return parent;
  }

  /**
   * Gets db parent.
   *
   *
   * @return the DB Parent
   * @throws CommandFailedException when the command fails
   */
  public DbNode getDbParent() throws CommandFailedException {
    Handle objectHandle = getObjectHandle();
    DbNode parent = DbNode.createFromHandle(this, objectHandle);
    if (parent == null) {
      throw new AssertionError(
          "Invalid object handle: " + objectHandle);
    }
    return parent;
  }

  /**
   * Gets version-independent latest version handle of the object
   * this version-node refers to.
   *
   * @return Handle
   */
  private Handle getObjectHandle() {
    assert getHandle().getType() == Handle.Type.VERSION;
    // A version handle maps to the handle of its object independent of version, which resolves to
    // the latest state.
    return getHandle().toVersionIndependentHandle();
  }

  /**
   * Inner class doing the actual rollback request and returning
   * the handle of the new version.
   */
  private static class RollbackVisitorCommand extends AbstractVisitorCommand<Handle> {
    private final String comment;

    public RollbackVisitorCommand(String comment) {
      this.comment = comment;
    }

    /**
     * Issues the rollback request for the visited version.
     * @param node VersionNode
     * @throws CommandFailedException when the command fails
     * @throws OperationVetoException when the operation fails due
     *                                to user intervention
     */
    public void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException {
      // The request's returned version handle becomes the command result used by the caller.
      setResult(getNodeAccessor().requests(node).rollback().comment(comment).execute().version());
    }
  }
}
