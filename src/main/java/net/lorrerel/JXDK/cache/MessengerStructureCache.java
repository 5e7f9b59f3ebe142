/*
 * Keeps a messenger node's list of messages in step with the server and publishes two bound
 * properties, "receiveTimestamp" and "unviewedMessageCount", to listeners. Each refresh first runs
 * a check-messages command. It then loads or reloads the children through the inherited
 * structure-cache machinery. Last, it copies the check result into the two fields, firing a change
 * event only for a value that differs. updateIfNeeded compares the stored timestamp against the
 * server's send timestamp to decide whether a reload is needed. Children come from a messages
 * request scoped to the owning project and to the node's inbox flag.
 */
package net.lorrerel.JXDK.cache;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.CheckMessagesCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

public class MessengerStructureCache extends SimpleStructureCache {
  /**
   * Events carry the parent messenger node as their source, because the constructor passes parent
   * to PropertyChangeSupport.
   */
  private final PropertyChangeSupport propertyChangeSupport;
  private Instant timeStamp;
  private int unviewedMessages;

  public MessengerStructureCache(MessengerNode parent) {
    super(parent);
    propertyChangeSupport = new PropertyChangeSupport(parent);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.removePropertyChangeListener(l);
  }

  public PropertyChangeListener[] getPropertyChangeListeners() {
    return propertyChangeSupport.getPropertyChangeListeners();
  }

  /**
   * The caller must hold this cache's lock. An unfilled cache is never loaded here and returns
   * false. A filled one reloads only when the server timestamp differs: stored T1 and server T2
   * reloads, returns true, then fires receiveTimestamp from T1 to T2. The properties are updated
   * in both cases, after any reload.
   */
  public boolean updateIfNeeded(final List prefetchKeys) throws
  CommandFailedException {
    DebugUtilities.assertHoldsLock(this);
    final CheckMessagesCommand.Result checkMessageResult = checkMessages();
    final boolean result;
    if(!isFilled()) {
      result = false;
    }
    else {
      final Instant serverTimeStamp = checkMessageResult.getSendTimeStamp();
      if (!serverTimeStamp.equals(timeStamp)) {
        update(prefetchKeys);
        result = true;
      }
      else {
        result = false;
      }
    }
    updateProperties(checkMessageResult);
    return result;
  }

  /** Initializes the node list and updates the message properties with the
   * latest information from the server.
   * @param prefetchKeys the keys to prefetch.
   * @throws OperationVetoException if the operation was vetoed.
   * @throws CommandFailedException if unable to initialize the list.
   * @return result of the operation.
   */
  protected GeneratorResult initChildList(final List prefetchKeys, final
  ResponseHandler handler, Command command, final NodeGenerator generator)
      throws CommandFailedException, OperationVetoException {
    // The check runs before the list is fetched, so the stored timestamp is no newer than the
    // loaded list, and a later server timestamp makes updateIfNeeded reload.
    final CheckMessagesCommand.Result checkMessageResult = checkMessages();
    final GeneratorResult result = super.initChildList(prefetchKeys, handler,
        command, generator);
    updateProperties(checkMessageResult);
    return result;
  }

  private void updateProperties(
      final CheckMessagesCommand.Result checkMessageResult) {
    setTimeStamp(checkMessageResult.getSendTimeStamp());
    setUnviewedMessageCount(checkMessageResult.getUnviewedCount());
  }

  private void setTimeStamp(final Instant value) {
    // value must be non-null. The event fires before the field is assigned, so a listener reading
    // timeStamp during the event still sees the old value.
    if (!value.equals(timeStamp)) {
      propertyChangeSupport.firePropertyChange("receiveTimestamp",
          timeStamp, value);
      timeStamp = value;
    }
  }

  private void setUnviewedMessageCount(final int value) {
    if (unviewedMessages != value) {
      propertyChangeSupport.firePropertyChange("unviewedMessageCount",
          unviewedMessages, value);
      unviewedMessages = value;
    }
  }

  protected NodeGenerator createGenerator(final List<PropertyKey> prefetchKeys)
  throws CommandFailedException {
    if(prefetchKeys == null) throw new NullPointerException("prefetchKeys");
    // Resolves the direct messages collection in blocks of REQUEST_BLOCK_SIZE.
    return direct().resolve(prefetchKeys, REQUEST_BLOCK_SIZE);
  }

  public NodeCollection direct() throws CommandFailedException {
    final MessengerNode node = (MessengerNode) getParent();
    final ProjectNode project = JXDKUtilities.getProjectNode(node);
    // excludeViewed(false) keeps viewed messages in the result, and inbox takes the node's own
    // isInbox flag.
    return CacheNodeAccessor.instance.requests(project)
        .messages()
        .guid(project.getGUID())
        .inbox(node.isInbox())
        .excludeViewed(false)
        .execute()
        .collection();
  }

  private CheckMessagesCommand.Result checkMessages()
      throws CommandFailedException {
    try {
      return CheckMessagesCommand.create()
          .executeCheckMessages(new ResponseHandler(), getParent());
    }
    catch (OperationVetoException ex) {
      // This method does not declare the veto exception, so a veto is rethrown as an
      // AssertionError rather than reaching callers as a CommandFailedException.
      throw new AssertionError(ex);
    }
  }

  protected List getMostCommonKeys() {
    return CacheStatistics.MESSAGE_INSTANCE.getPrefetchProperties();
  }

  public String toString() {
    return new ToStringHelper(this)
      .appendSuper(super.toString())
      .append("timeStamp", timeStamp)
    .toString();
  }
}
