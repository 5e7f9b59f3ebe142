/*
 * Creates a user under the visited user group node. createCmsUser sends a createUser request with
 * the command's authentication and comment and returns the new UserNode, which visitUserGroup then
 * stores for getResult. The result is cleared first, so a request that throws leaves null behind.
 * "CreateItem" events carrying the user name are fired before the request and, through finally,
 * after it whether or not it succeeds.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CreateUserCommand;

public class CreateUserVisitor extends CreateItemVisitor
{

  /**
   * Creates a new CreateUserVisitor.
   *
   * @param res the response handler to used by this visitor
   * @param param the parameter object that drives this visitor's operation
   */
  protected CreateUserVisitor(ResponseHandler res, CreateUserCommand param)
  {
    super(res);
    // A null command is refused at construction, so getParam can be called freely later.
    if (param == null)
      throw new IllegalArgumentException("param == null");
    this.param = param;
  }

  public void visitUserGroup(UserGroupNode node)
          throws CommandFailedException, OperationVetoException
  {
    resetResults();
    UserNode userNode = createCmsUser(node);
    
    // Only reached when createCmsUser returned normally.
    setResult(userNode);
  }

  private UserNode createCmsUser(UserGroupNode parent)
          throws CommandFailedException, OperationVetoException
  {
    // The event label is the user name taken from the command's authentication, not a separate
    // name field.
    String name = getParam().getAuthentication().getUserName();
    ResponseHandler responseHandler = getResponseHandler();
    responseHandler.fireOperationEvent(parent, "CreateItem", true, name);
    try {
      UserNode user = getNodeAccessor().requests(parent)
        .createUser()
        .setAuthentication(getParam().getAuthentication())
        .setComment(getParam().getComment())
        .setResponseHandler(getResponseHandler())
        .execute()
        .getUserNode();

      return user;
    } finally {
      // Runs on success and on failure, so listeners always see a closing event for the opening
      // one above.
      responseHandler.fireOperationEvent(parent, "CreateItem", false, name);
    }
  }

  private CreateUserCommand getParam()
  {
    return param;
  }

  /**
   * Gets the user which was just created
   *
   * @return the newly created user.
   */
  public UserNode getResult()
  {
    return result;
  }

  private void setResult(UserNode newUser)
  {
    this.result = newUser;
  }

  protected void resetResults()
  {
    setResult(null);
  }
  private final CreateUserCommand param;
  private UserNode result;
}
