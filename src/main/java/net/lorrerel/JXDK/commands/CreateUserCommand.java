/*
 * Holds the parameters for creating a user: a required UserAuthentification and a comment that
 * defaults to empty. create takes the instance from CommandFactory and sets the authentication
 * through init. executeCreateUser brackets the visitor run with start and end events, and fires
 * the end event in finally. toString is built through appendParams.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.CreateUserVisitor;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Creates a user.
 *
 * @see CreateUserVisitor
 */
public class CreateUserCommand implements Param, Command<UserNode> {

  /**
   * Non-null once create has run, because setAuthentication rejects null.
   */
  private UserAuthentification authentication;
	private String comment;

  /** Use {@link CreateUserCommand#create(net.lorrerel.JXDK.UserAuthentification)} instead. */
  protected CreateUserCommand() {
		// Set through the setter so the comment is never null, even before create finishes.
		setComment("");
	}

	void init(UserAuthentification userAuthentication) {
		setAuthentication(userAuthentication);
	}

  /**
   * Creates a new CreateUserCommand.
   * @param authentication The authentication used by the user.
   * @return The new command.
   */
	public static CreateUserCommand create(UserAuthentification authentication) {
		final CreateUserCommand cmd = CommandFactory.getInstance().createParam(CreateUserCommand.class);
		cmd.init(authentication);
		return cmd;
	}

  public UserNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateUser(handler, node);
  }

  public UserNode executeCreateUser(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		// The visitor is given this command itself, so every parameter must be set before
		// execution.
		final CreateUserVisitor visitor =
        CommandVisitorAccessor.instance().createCreateUserVisitor(handler, this);
    try {
      // The start event comes before the visitor runs; the end event below is fired in finally,
      // even when accept throws.
      handler.fireOperationEvent(node, getOperationId(), true, null, 3);
      node.accept(visitor);
      return visitor.getResult();
    } finally {
      handler.fireOperationEvent(node, getOperationId(), false, null, 0);
    }
  }

  protected String getOperationId() {
    // The runtime class name, so subclasses report their own id.
    return this.getClass().getName();
  }

	public void setAuthentication(UserAuthentification authentication) {
		if(authentication == null) throw new NullPointerException("authentication");
    this.authentication = authentication;
	}

	public UserAuthentification getAuthentication() {
		return authentication;
	}

	public void setComment(String comment) {
		if(comment == null) {
			throw new NullPointerException("comment == null");
		}
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

  /**
   * Shallow copy: the clone shares the same UserAuthentification object.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      // impossible
      throw new AssertionError(ex);
    }
  }

	/**
	 * A package-private hook that toString uses; subclasses in the same package can add fields
	 * after calling it.
	 */
	void appendParams(@NonNls ToStringHelper s) {
		s.append("authentication", authentication);
		s.append("comment", comment);
	}

	public String toString() {
		final ToStringHelper s = new ToStringHelper(this);
		appendParams(s);
		return s.toString();
	}
}
