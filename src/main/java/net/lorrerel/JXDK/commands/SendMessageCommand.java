/*
 * Sends a message through a project's connection and records the sent message in that project's
 * outbox. create fills recipients, subject and message through setters that reject nulls, while
 * attachments default to an empty list. The visitor handles a messenger node by finding its
 * project node and handling that instead. For a project node it checks the connection, fires start
 * and end operation events around a send request, turns the returned handle into a node, adds it
 * to the outbox and sets it as the result, which executeSendMessage casts to MessageNode.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.SendMessageResponse;

/**
 * Sends a message to the given recipients through a project.
 */
public class SendMessageCommand extends AbstractCommand {
  private String subject;
  private String message;
  /**
   * The default is an empty immutable list, so attachments are optional and getAttachments never
   * returns null.
   */
  private Collection attachments = Collections.EMPTY_LIST;
  /**
   * This stays null until setRecipients runs. create always calls it.
   */
  private Collection recipients;

  protected SendMessageCommand() {
  }

  public static SendMessageCommand create(Collection recipients, String subject, String message) {
    SendMessageCommand cmd = CommandFactory.getInstance().createParam(SendMessageCommand.class);
    cmd.setRecipients(recipients);
    cmd.setSubject(subject);
    cmd.setMessage(message);
    return cmd;
  }

  public MessageNode executeSendMessage(ResponseHandler handler, Node node)
      throws CommandFailedException, OperationVetoException {
    // The cast accepts only a MessageNode or null as the result set during the visit.
    return (MessageNode) execute(handler, node);
  }

  public void setRecipients(Collection recipients) {
    if (recipients == null || recipients.contains(null)) {
      throw new NullPointerException("recipient");
    }
    // Copying into an unmodifiable list keeps the caller's order. Later changes to the caller's
    // collection do not reach the command, and getRecipients callers cannot modify it.
    this.recipients = Collections.unmodifiableList(new ArrayList(recipients));
  }

  public Collection getRecipients() {
    return this.recipients;
  }

  public void setSubject(String subject) {
    if (subject == null) {
      throw new NullPointerException("subject");
    }
    this.subject = subject;
  }

  public String getSubject() {
    return subject;
  }

  public void setMessage(String message) {
    if (message == null) {
      throw new NullPointerException("message");
    }
    this.message = message;
  }

  public String getMessage() {
    return this.message;
  }

  public void setAttachments(Collection attachments) {
    if (attachments == null || attachments.contains(null)) {
      throw new NullPointerException("attachments");
    }
    this.attachments = Collections.unmodifiableList(new ArrayList(attachments));
  }

  public Collection getAttachments() {
    return this.attachments;
  }

  /**
   * This same id labels both the start and end events. It is protected, so subclasses can report a
   * different operation.
   */
  protected String getOperationId() {
    return "SendMessage";
  }

  @Override protected AbstractVisitorCommand internalCommand() {
    return new AbstractVisitorCommand() {
      public void visitMessenger(MessengerNode node) throws CommandFailedException,
          OperationVetoException {
        getHandler();
        // A messenger with no project above it is treated as an internal inconsistency, not as a
        // command failure.
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        if (project == null) {
          throw new AssertionError("Invalid messenger node");
        } else {
          visitProject(project);
        }
      }

      public void visitProject(ProjectNode node) throws CommandFailedException,
          OperationVetoException {
        // The connection check comes before the start event, so an unconnected project fails
        // without firing any event.
        if (!node.isConnected()) {
          throw new ConnectionNotOpenException();
        }
        ResponseHandler responseHandler = getHandler();
        // The subject is passed as extra event data, letting listeners show what is being sent.
        responseHandler.fireOperationEvent(node, SendMessageCommand.this.getOperationId(), true,
            SendMessageCommand.this.subject);
        try {
          // The request is built from the command's current fields plus the project's GUID, and it
          // is sent on execute.
          SendMessageResponse response = SendMessageCommand.this.accessor().requests(node).sendMessage()
              .recipients(getRecipients()).message(getMessage())
              .attachments(getAttachments())
              .guid(node.getGUID())
              .subject(getSubject())
              .execute();
          Handle handle = response.handle();
          // The server's handle for the sent message becomes a node placed under this project.
          DbNode sentMessage = DbNode.createFromHandle(node, handle);
          MessengerNode outbox = MessengerNode.getOutbox(node);
          // Adding the node to the outbox children makes the sent message visible in the local
          // tree.
          outbox.children().add(sentMessage);
          setResult(sentMessage);
        } finally {
          // The end event is fired even when sending fails, so the started operation ends.
          responseHandler.fireOperationEvent(node, SendMessageCommand.this.getOperationId(), false);
        }
      }
    };
  }
}
