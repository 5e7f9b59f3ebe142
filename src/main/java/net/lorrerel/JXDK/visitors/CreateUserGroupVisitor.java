/*
 * Creates a user group under the visited user group node by building and executing a
 * createUserGroup request from the command's name and comment, passing this visitor's response
 * handler into the request. The result is cleared before the request and set only when it returns
 * normally, so getResults returns null after a failed visit. "CreateItem" operation events
 * carrying the group name bracket the request, and the closing event fires even when the request
 * throws.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.commands.CreateUserGroupCommand;

public class CreateUserGroupVisitor extends CreateItemVisitor
{

  /**
   * Creates a new CreateUserGroupVisitor
   *
   * @param param the CreateUserGroupCommand parameter
   */
  protected CreateUserGroupVisitor(ResponseHandler res, CreateUserGroupCommand param)
  {
    super(res);
    // Rejecting a null command here lets getParam be used without checks in visitUserGroup.
    if (param == null)
      throw new IllegalArgumentException("param == null");
    this.param = param;
  }

  public void visitUserGroup(UserGroupNode node)
          throws CommandFailedException, OperationVetoException
  {
    resetResults();
    String name = getParam().getName();
    // Fire pre-operation event
    getResponseHandler().fireOperationEvent(node, "CreateItem", true, name);
    try {
      UserGroupNode newUserGroup = getNodeAccessor().requests(node)
              .createUserGroup()
              .setGroupName(getParam().getName())
              .setGroupComment(getParam().getComment())
              .setResponseHandler(this.getResponseHandler())
              .execute().getUserGroupNode();
      // Reached only when execute returned without throwing; otherwise the result stays null from
      // resetResults above.
      setResults(newUserGroup);
    } finally {
      // Fire post-operation event
      getResponseHandler().fireOperationEvent(node, "CreateItem", false, name);
    }
  }

  private CreateUserGroupCommand getParam()
  {
    return param;
  }

  public UserGroupNode getResults()
  {
    return results;
  }

  private void setResults(UserGroupNode newUserGroup)
  {
    this.results = newUserGroup;
  }

  protected void resetResults()
  {
    setResults(null);
  }
  private final CreateUserGroupCommand param;
  private UserGroupNode results;
}
