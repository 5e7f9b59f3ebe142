package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * Methods for granting and denying roles to this node -- "can user X do Y"
 *
 */
public abstract class RoleModificationCommand implements Command, Param {
  /**
   * Grants role to user
   */
  public final static Modification GRANT = Modification.PRIVATE_VALUES[0];

  /**
   * Denies given role to user
   */
  public final static Modification DENY = Modification.PRIVATE_VALUES[1];

  /**
   * Removes role from user.
   */
  public final static Modification REMOVE= Modification.PRIVATE_VALUES[2];

  //--------------------  instance specific data  --------------------
  /**
   * The modification to perform on role assignments/denials
   */
  private Modification modification;

  /**
   * Sets the modification type to REMOVE
   */
  protected RoleModificationCommand() {
    // New commands default to REMOVE, so a subclass that never sets a modification removes roles.
    this.setModification(REMOVE);
  }

  /**
   * Sets the modification type.
   *
   * @param modification
   */
  public void setModification(Modification modification) {
    if (modification == null) {
      throw new NullPointerException("modification");
    }
    this.modification = modification;
  }


  /**
   * Returns the modification type
   */
  public Modification getModification() {
    return this.modification ;
  }

  /**
   * Performs role modification on dbItem with roles and user.
   *
   * @param handler A response handler used for callbacks
   * @param dbItem The item for user/role to be modified on
   * @param role The role to modify
   * @param userOrGroup The User or Group for role to be modified on (must be null if dbItem is a User or Group)
   *
   * @throws net.lorrerel.JXDK.OperationVetoException User refused permission
   * @throws net.lorrerel.JXDK.CommandFailedException Command failed for some other reason
   */
  protected void modifyRoleOnServer(ResponseHandler handler,
                                    DbNode dbItem,
                                    RoleNode role,
                                    UserBaseNode userOrGroup)
          throws CommandFailedException, OperationVetoException {

    try {
      // The start event fires before the argument checks, so the finally block's end event always
      // pairs with it even when a check throws.
      handler.fireOperationEvent(dbItem, this.getClass().getName(), true);

      if (dbItem == null)
        throw new NullPointerException("dbItem");

      if (role == null)
        throw new NullPointerException("role");

      // For a user or group the item itself is the User param; an extra user would be ambiguous.
      if (dbItem instanceof UserBaseNode && userOrGroup != null)
        throw new IllegalArgumentException("if dbItem is a user/group then userOrGroup param must be null");

      ParamList inParams = new ParamList();


      /**
       * if we're modifying a user or usergroup then
       * we set the User param to be the modified
       * user/usergroup
       *
       */
      if (dbItem instanceof UserBaseNode) {
        inParams.set("User", dbItem.getName());

      /**
       * otherwise we're adding the roles to an object,
       * which is identified by its handle
       */
      } else {
        // For any other item userOrGroup must be given, otherwise getName fails with a
        // NullPointerException.
        inParams.set("Object", dbItem.getHandle());
        inParams.set("User",userOrGroup.getName());
      }

      inParams.set("RoleName", role.getName());

      // The modification's op code names the server command, so GRANT, DENY and REMOVE share all
      // parameter building.
      dbItem.runCommand(handler, this.getModification()
          .getOpCode(), inParams);
    } finally {
      handler.fireOperationEvent(dbItem, this.getClass().getName(), false);
    }
  }

  /**
   * Makes a shallow copy of this object
   *
   * @return clone of object
   */
  public Object clone() {
    // The copy shares the Modification instance, which is immutable.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Used to indicate what operation is going to be done to roles.
   */
  public static class Modification {
    /**
     * The single instances of each modification; the outer constants GRANT, DENY and REMOVE
     * refer to these.
     */
    private static final Modification[] PRIVATE_VALUES =
            new Modification[] {
      new Modification("AuthRoleGrant"),
      new Modification("AuthRoleDeny"),
      new Modification("AuthRoleRemove")
    };

    /**
     * Read-only view in the order GRANT, DENY, REMOVE.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));


    /**
     * The op code associated with the modification
     */
    private final String opCode;

    /**
     * We only want internal creation
     * 
     * @param opCode
     */
    private Modification(String opCode) {
      if (opCode == null)
        throw new NullPointerException("opCode");

      this.opCode = opCode;
    }

    /**
     * used to make the object more pretty!
     *
     * @return Aesthetically pleasing string describing object
     */
    public String toString() {
      ToStringHelper helper =
              new ToStringHelper(this);
      helper.append("opCode", this.opCode);
      return helper.toString();
    }

    /**
     * Returns the opcode associated to the modification
     */
    private String getOpCode() {
      return opCode;
    }

  }

  /**
   * Used to render the contents in a pretty way
   *
   * @return Pretty String describing object
   */
  public String toString() {
    ToStringHelper helper = new ToStringHelper(this);
    helper.append("modification", modification);
    return helper.toString();
  }
}
