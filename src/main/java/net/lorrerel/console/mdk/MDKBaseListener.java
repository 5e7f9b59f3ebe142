/*
 * Base for listeners that forward JXDK events to the remote side as notifications. A subclass
 * passes an event and one of the method id constants to sendNotification. The event is stored in
 * the session found by sessionId, and the returned event id is sent over an event connection
 * together with the listener's objectId and the method id. setObjectId must be called before the
 * first notification, and every access to the two ids is synchronized on the listener.
 */
package net.lorrerel.console.mdk;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.console.mdk.exceptions.InvalidResponseException;

/**
 * A super class providing some basic functionality for MDK listener
 */
public class MDKBaseListener
{
  private static final Logger LOG = Logger.getLogger(MDKBaseListener.class.getName());

  /**
   * Method ids sent with each notification: 11 to 14 are used by MDKNodeListener and 21 to 26 by
   * MDKConnectionListener.
   */
  public static final int LISTENER_METHOD_NODES_ADDED = 11;
  public static final int LISTENER_METHOD_NODES_REMOVED = 12;
  public static final int LISTENER_METHOD_NODES_FLUSHED = 13;
  public static final int LISTENER_METHOD_NODES_UPDATED = 14;
  public static final int LISTENER_METHOD_WILL_OPEN = 21;
  public static final int LISTENER_METHOD_WILL_CLOSE = 22;
  public static final int LISTENER_METHOD_WILL_RECONNECT = 23;
  public static final int LISTENER_METHOD_OPENED = 24;
  public static final int LISTENER_METHOD_CLOSED = 25;
  public static final int LISTENER_METHOD_RECONNECTED = 26;

  private Long objectId = null;
  /**
   * Stays -1 until setSessionId is called, and sendNotification looks up the session with whatever
   * value is set.
   */
  private int sessionId = -1;
            
  public synchronized void setObjectId(Long id) 
  {
    this.objectId = id;
  }
  
  public synchronized Long getObjectId() 
  {
    return this.objectId;
  }
  
  public synchronized void setSessionId(int session) 
  {
    this.sessionId = session;
  }
  /**
   * Sending a notification
   * @param event The event carrying information
   * @param methodId The method to be called
   */
  protected synchronized void sendNotification(Object event, int methodId)
  {
    if (this.objectId == null) throw new IllegalStateException("ObjectId not yet set");

    MDKSession session;
    try
    {
      session = MDKSessionManager.getInstance().getSession(this.sessionId);
    }
    catch (InvalidSessionIdException ex)
    {
      throw new AssertionError("Listeners still registered for invalid session "+this.sessionId);
    }

    // The event is registered in the session, and the id returned here is what gets sent in place
    // of the event itself.
    Long eventId = session.addObject(0L, event);

    try
    {
      MDKConnection eventConnection;
      // Compatibility mode uses the session's own event connection. Otherwise the connection bound
      // to the calling thread by MDKNotificationConnection.withConnection is used, and that is
      // null outside such a call.
      if (session.isCompabilityMode())
        eventConnection = session.getEventConnection();
      else
        eventConnection = MDKNotificationConnection.getNotificationConnection();
      if (eventConnection == null)
        throw new AssertionError("No notification connection set for thread " +
            Thread.currentThread().getName());

      eventConnection.sendEventNotification(this.objectId, eventId, methodId);
    }
    catch (InvalidResponseException ex)
    {
      LOG.log(Level.SEVERE, "Exception during sending notification "+eventId, ex);
    }
    catch (IOException ex)
    {
      // A send failure unregisters every listener of the session, and the IOException is not
      // rethrown.
      session.unregisterAllListeners();
    }  
  }

}
