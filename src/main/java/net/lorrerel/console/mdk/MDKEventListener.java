/*
 * Forwards operation, file operation and user events through the notification connection bound to
 * the calling thread. Each callback passes the event and a method id constant to notifyListener,
 * which sends it with sendResponseNotification. An IOException, MalformedDataException or
 * InvalidResponseException becomes an OperationVetoException, so a failed send cancels the
 * operation, while an invalid object id is only logged. notifyUser is the only call that reads a
 * value back.
 */
package net.lorrerel.console.mdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.events.FileOperationEvent;
import net.lorrerel.JXDK.events.FileOperationListener;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.exceptions.InvalidResponseException;

/**
 * This class receives operation, file operation and user events from the JXDK
 * and forwards them as notifications over the notification connection.
 * Failures while sending are turned into operation vetoes.
 */
public class MDKEventListener implements OperationListener, FileOperationListener, UserListener
{
	private static final Logger LOG = Logger.getLogger(MDKEventListener.class.getName());

	/**
	 * Method ids sent with each notification, 1 to 8. LISTENER_METHOD_SPLIT_REQUIRED is not sent
	 * by any method in this class.
	 */
	public static final int LISTENER_METHOD_OPERATION_STARTED = 1;
	public static final int LISTENER_METHOD_OPERATION_PROGRESS = 2;
	public static final int LISTENER_METHOD_OPERATION_FINISHED = 3;
	public static final int LISTENER_METHOD_FILEOPERATION_STARTED = 4;
	public static final int LISTENER_METHOD_FILEOPERATION_PROGRESS = 5;
	public static final int LISTENER_METHOD_FILEOPERATION_FINISHED = 6;
	public static final int LISTENER_METHOD_NOTIFY_USER = 7;
	public static final int LISTENER_METHOD_SPLIT_REQUIRED = 8;

	/**
	 * Passed on as is with every send. Unlike the base listener, there is no null check here and
	 * access is not synchronized.
	 */
	private Long objectId = null;
		
	public void SetObjectId(Long id) 
	{
		this.objectId = id;
	}
	/**
	 * @see net.lorrerel.JXDK.events.OperationListener#operationStarted(net.lorrerel.JXDK.events.OperationEvent)
	 */
	public void operationStarted(OperationEvent event) throws OperationVetoException 
	{
		notifyListener(event, MDKEventListener.LISTENER_METHOD_OPERATION_STARTED);
	}

	/**
	 * @see net.lorrerel.JXDK.events.OperationListener#operationProgress(net.lorrerel.JXDK.events.OperationEvent)
	 */
	public void operationProgress(OperationEvent event) throws OperationVetoException
	{
		notifyListener(event, MDKEventListener.LISTENER_METHOD_OPERATION_PROGRESS);
	}

	/**
	 * @see net.lorrerel.JXDK.events.OperationListener#operationFinished(net.lorrerel.JXDK.events.OperationEvent)
	 */
	public void operationFinished(OperationEvent event) throws OperationVetoException
	{
		notifyListener(event, MDKEventListener.LISTENER_METHOD_OPERATION_FINISHED);
	}

	/**
	 * @see net.lorrerel.JXDK.events.FileOperationListener#fileOperationStarted(net.lorrerel.JXDK.events.FileOperationEvent)
	 */
	public void fileOperationStarted(FileOperationEvent event) throws OperationVetoException
	{
		notifyListener(event, MDKEventListener.LISTENER_METHOD_FILEOPERATION_STARTED);
	}

	/**
	 * @see net.lorrerel.JXDK.events.FileOperationListener#fileOperationProgress(net.lorrerel.JXDK.events.FileOperationEvent)
	 */
	public void fileOperationProgress(FileOperationEvent event) throws OperationVetoException
	{
		notifyListener(event, MDKEventListener.LISTENER_METHOD_FILEOPERATION_PROGRESS);
	}

	/**
	 * @see net.lorrerel.JXDK.events.FileOperationListener#fileOperationFinished(net.lorrerel.JXDK.events.FileOperationEvent)
	 */
	public void fileOperationFinished(FileOperationEvent event)
	{
		// fileOperationFinished cannot throw a veto, so a veto from the send is logged at FINE and
		// dropped.
		try
		{
			notifyListener(event, MDKEventListener.LISTENER_METHOD_FILEOPERATION_FINISHED);
		}
		catch (OperationVetoException e)
		{
			LOG.log(Level.FINE, "Received operation veto from C++ during fileOperationFinished", e);
		}
	}

	public int notifyUser(UserEvent event) throws OperationVetoException
	{		
		try
		{
			// The send is expected to fill this list. Element 0 is read as an Integer, so an empty
			// list throws IndexOutOfBoundsException and a non-Integer value throws
			// ClassCastException.
			ArrayList retValue = new ArrayList();
			notifyListener(this.objectId, event, MDKEventListener.LISTENER_METHOD_NOTIFY_USER, retValue);
			return ((Integer) retValue.get(0)).intValue();
		}
		catch (InvalidObjectIdException ex)
		{
			// This should not happen. If everything goes well, there's no reason
			// for the object ID to become invalid.
			LOG.log(Level.SEVERE, "", ex);
			// If the object id is invalid, notifyUser returns 0 instead of a user answer.
			return 0;
		}
	}

	private void notifyListener(Object event, int method) throws OperationVetoException
	{
		try
		{
			// Passing null as the return holder means no value is read back.
			notifyListener(this.objectId, event, method, null);
		}
		catch (InvalidObjectIdException ex)
		{
			// This should not happen. If everything goes well, there's no reason
			// for the object ID to become invalid.
			LOG.log(Level.SEVERE, "", ex);
		}
	}

	private void notifyListener(Long objectId, Object event, int method, Object returnValue) throws OperationVetoException, InvalidObjectIdException
	{
		try
		{
			// getNotificationConnection returns null when no connection is bound to this thread,
			// and the resulting NullPointerException is not caught by any of the handlers below.
			MDKNotificationConnection.getNotificationConnection().sendResponseNotification(0L, objectId, event, method, returnValue);
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "", e);
			// Each of the three failures is logged and rethrown as an OperationVetoException with
			// the original exception as its cause. Every public callback except
			// fileOperationFinished passes that veto on.
			OperationVetoException ove = new OperationVetoException();
			ove.initCause(e);
			throw ove;
		}
		catch (MalformedDataException e)
		{
			LOG.log(Level.SEVERE, "", e);
			OperationVetoException ove = new OperationVetoException();
			ove.initCause(e);
			throw ove;
		}
		catch (InvalidResponseException ex)
		{
			LOG.log(Level.SEVERE, "", ex);
			OperationVetoException ove = new OperationVetoException();
			ove.initCause(ex);
			throw ove;
		}
	}
}
