package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.events.FileOperationEvent;
import net.lorrerel.JXDK.events.FileOperationListener;
import net.lorrerel.JXDK.events.MergeEvent;
import net.lorrerel.JXDK.events.MergeListener;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

/**
 * The ResponseHandler class collects answers for a command.
 * User requests, merge requests, operation and file operation events
 * are delivered to the observing listeners. If none is present, default answers are used.
 *
 */
public class ResponseHandler {
    /**
     * Option constants are indexes into the options array of a user event; IDYES and IDNO map onto
     * the first two.
     */
    public static final int OPTION_1 = 0;
    public static final int OPTION_2 = 1;
    public static final int OPTION_3 = 2;
    public static final int OPTION_4 = 3;
    public static final int OPTION_5 = 4;
    public static final int IDYES = OPTION_1;
    public static final int IDNO = OPTION_2;

    /**
     * The  list of all ResponseListeners available for a command.
     *
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Loggers registered with this response handler.
     */
    private final List<Handler> handlers = new ArrayList<Handler>();

    public static final int IDOK = 0;
    public static final int IDCANCEL = 1;

    /**
     * Add a user listener.
     *
     * @param l the listener to be notified for a user action. Only one user listener at a time may be registered.
     * @throws java.util.TooManyListenersException
     *          If a listener was already registered.
     */
    public void addUserListener(UserListener l) throws TooManyListenersException {
        // Only one user listener is allowed, because the first one found supplies the single
        // answer.
        if (listenerList.getListenerCount(UserListener.class) > 0) {
            throw new TooManyListenersException();
        }
        listenerList.add(UserListener.class, l);
    }

    /**
     * Remove a user listener.
     *
     * @param l the user listener to be removed
     */
    public void removeUserListener(UserListener l) {
        listenerList.remove(UserListener.class, l);
   }

    /**
     * Returns an array of all the user listeners registered on this ResponseHandler.
     * At the moment this method will never return more than one listener.
     *
     */
    public UserListener[] getUserListeners() {
      return listenerList.getListeners(UserListener.class);
    }

    //
    // UserListener
    //

    public int fireYesNoUserEvent(Node node, String message, @NonNls String id) throws OperationVetoException {
        return fireYesNoUserEvent(node, message, id, true);
    }

    public int fireYesNoUserEvent(Node node, String message, @NonNls String id, boolean defaultYes) throws OperationVetoException {
        // Flags value passed through to UserEvent unchanged; its meaning is defined by UserEvent.
        int flags = 3;
        return fireYesNoUserEvent(node, message, id, defaultYes, flags);
    }

    public int fireYesNoUserEvent(Node node, String message, @NonNls String id, boolean defaultYes, int flags) throws OperationVetoException {
        String[] options = getYesNoOptions();
        return fireUserEvent(node, message, id, options, defaultYes ? OPTION_1 : OPTION_2, flags);
    }

    public int fireLocalizedYesNoUserEvent(Node node, Localization localization, @NonNls String id, Object[] messageOptions, boolean defaultYes) throws OperationVetoException {
        Object[] listeners = listenerList.getListenerList();
        UserEvent userEvent = null;

        int defaultOption = defaultYes ? OPTION_1 : OPTION_2;

        // EventListenerList stores class and listener pairs in one array, so i steps by 2 from the
        // last pair; i+1 is the listener.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UserListener.class) {
                // Lazily create the event:
                if (userEvent == null) {
                    userEvent = createYesNoUserEvent(node, localization, id, messageOptions, defaultOption);
                }
                // The first matching listener answers and the method returns, so no other user
                // listener is consulted.
                return notifyUser((UserListener) listeners[i + 1], userEvent);
            }
        }
        // With no user listener the default option is returned, so commands run unattended.
        return defaultOption;
    }

    private UserEvent createYesNoUserEvent(Node node, Localization localization, @NonNls String id, Object[] messageOptions, int defaultOption) {
        String[] options = getYesNoOptions();
        int flags = 3;
        // The message is a localization key built from the id, resolved later through the given
        // Localization.
        String key = "net.lorrerel.JXDK.ErrorMessage." + id;
        return new UserEvent(this, node, localization, key, messageOptions, id, options, defaultOption, flags);
    }

    private String[] getYesNoOptions() {
        return new String[]{
                JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Yes"),
                JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.No")
        };
    }

    public int fireUserEvent(Node node, String message, @NonNls String id, String[] options, int defaultOption) throws OperationVetoException {
        return fireUserEvent(node, message, id, options, defaultOption, 0);
    }

    public int fireUserEvent(Node node, String message, @NonNls String id, String[] options, int defaultOption, int flags) throws OperationVetoException {

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        UserEvent userEvent = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UserListener.class) {

                // Lazily create the event:
                if (userEvent == null) {
                    userEvent = new UserEvent(this, node, message, id, options, defaultOption, flags);
                }
                return notifyUser((UserListener) listeners[i + 1], userEvent);
            }
        }
        // With no listener the caller's default is returned without checking it against the
        // options.
        return defaultOption;
    } // fireUserEvent

    private int notifyUser(UserListener l, UserEvent e) throws OperationVetoException {
        int result = l.notifyUser(e);
        // A listener answer outside the options array is rejected, so callers can use the result
        // as an index.
        if (result < 0 || result >= e.getOptions().length) {
            throw new IndexOutOfBoundsException("UserListener result out of range: " + result + ". Array length " + e.getOptions().length);
        }
        return result;
    }

    //
    // MergeListener
    //

    /**
     * Add a merge listener.
     *
     * @param l the listener to be notified for a merge. Only one merge listener at a time may be registered.
     * @throws java.util.TooManyListenersException
     *          If a listener was already registered.
     * @see net.lorrerel.JXDK.merge.MergeReport
     */
    public void addMergeListener(MergeListener l) throws TooManyListenersException {
        // Only one merge listener is allowed; getMergeListener only uses the first one.
        if (listenerList.getListenerCount(MergeListener.class) > 0) {
            throw new TooManyListenersException();
        }
        listenerList.add(MergeListener.class, l);
    }

    /**
     * Remove a merge listener.
     *
     * @param l the merge listener to be removed
     */
    public void removeMergeListener(MergeListener l) {
        listenerList.remove(MergeListener.class, l);
    }

    /**
     * Returns an array of all the merge listeners registered on this ResponseHandler.
     * At the moment this method will never return more than one listener.
     *
     * @return all of the <code>MergeListener</code>s added or an
     *         empty array if no listeners have been added
     */
    public MergeListener[] getMergeListeners() {
        return listenerList.getListeners(MergeListener.class);
    }

    /**
     * Send a mergeRequired event to the merge listener registered with this response handler.
     * Without a merge listener the given exception is thrown.
     *
     * @throws CommandFailedException
     */
    public void fireMergeRequiredEvent(MergeRequiredException mergeRequired, Transaction transaction, Node node, MergeReport report) throws CommandFailedException, OperationVetoException {
        MergeListener listener = getMergeListener();
        if (null == listener) {
            // With no merge listener the merge cannot be resolved interactively, so the original
            // exception is rethrown.
            throw mergeRequired;
        } else {
            MergeEvent event = new MergeEvent(this, transaction, node, report);
            listener.mergeRequired(event);
        }
    } // fireMergeRequiredEvent

    /**
     * Retrieve the first merge listener with this response handler.
     *
     * @return the merge listener, or null if no merge listener is registered.
     */
    private MergeListener getMergeListener() {
        EventListener[] listeners = listenerList.getListeners(MergeListener.class);
        if (listeners.length > 0) {
            return (MergeListener) listeners[0];
        } else {
            return null;
        }
    }

    //
    // OperationListener
    //

    public void addOperationListener(OperationListener l) {
        listenerList.add(OperationListener.class, l);
    }

    public void removeOperationListener(OperationListener l) {
        listenerList.remove(OperationListener.class, l);
    }

    public OperationListener[] getOperationListeners() {
        return listenerList.getListeners(OperationListener.class);
    }

    public void fireOperationEvent(Node source, @NonNls String id, int subOperations) throws OperationVetoException {
        fireOperationEvent(source, id, subOperations, null, 0);
    }

    public void fireOperationEvent(Node source, @NonNls String id, int subOperations, Object param, int flags) throws OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        OperationEvent operationEvent = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Every operation listener is told, last registered first; a veto exception stops the
            // rest from being notified.
            if (listeners[i] == OperationListener.class) {

                // Lazily create the event:
                if (operationEvent == null) {
                    operationEvent = new OperationEvent(this, source, id, subOperations, param, flags);
                }
                ((OperationListener) listeners[i + 1]).operationStarted(operationEvent);
            }
        }
    } // fireOperationEvent

    public void fireOperationProgressEvent(Node source, @NonNls String id, int progress) throws OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        OperationEvent operationEvent = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OperationListener.class) {

                // Lazily create the event:
                if (operationEvent == null) {
                    // The progress value goes in the slot that fireOperationEvent uses for the
                    // sub-operation count.
                    operationEvent = new OperationEvent(this, source, id, progress, null, 0);
                }
                ((OperationListener) listeners[i + 1]).operationProgress(operationEvent);
            }
        }
    } // fireOperationProgressEvent

    public void fireOperationEvent(Node source, @NonNls String id, boolean pre, int flags) throws OperationVetoException {
        fireOperationEvent(source, id, pre, null, flags);
    }

    public void fireOperationEvent(Node source, @NonNls String id, boolean pre) throws OperationVetoException {
        fireOperationEvent(source, id, pre, null, 0);
    }

    public void fireOperationEvent(Node source, @NonNls String id, boolean pre, Object param) throws OperationVetoException {
        fireOperationEvent(source, id, pre, param, 0);
    }

    public void fireOperationEvent(Node source, @NonNls String id, boolean pre, Object parameter, int flags) throws OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        OperationEvent operationEvent = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OperationListener.class) {

                // Lazily create the event:
                if (operationEvent == null) {
                    // Pre and post events carry 0 in that count slot.
                    operationEvent = new OperationEvent(this, source, id, 0, parameter, flags);
                }
                if (pre) {
                    ((OperationListener) listeners[i + 1]).operationStarted(operationEvent);
                } else {
                    ((OperationListener) listeners[i + 1]).operationFinished(operationEvent);
                }
            }
        }
    } // fireOperationEvent

    /**
     * Fire an operation finished Event without source, id or parameter.
     * A veto raised by a listener is ignored.
     *
     * @see net.lorrerel.JXDK.events.OperationEvent
     */
    public void fireOperationEndEvent() {
        try {
            // All fields are null here, so listeners must handle a finished event with no source
            // or id.
            fireOperationEvent(null, null, false, null, 0);
        } catch (OperationVetoException ex) {
        }
    }

    //
    // FileOperationListener
    //

    /**
     * Add a FileOperationListener to the ResponseHandler.
     *
     * @param l the FileOperationListener to be added
     * @see #removeFileOperationListener
     * @see #getFileOperationListeners
     */
    public void addFileOperationListener(FileOperationListener l) {
        listenerList.add(FileOperationListener.class, l);
    }

    /**
     * Remove a FileOperationListener from the ResponseHandler.
     *
     * @param l the FileOperationListener to be removed
     * @see #addFileOperationListener
     * @see #getFileOperationListeners
     */
    public void removeFileOperationListener(FileOperationListener l) {
        listenerList.remove(FileOperationListener.class, l);
    }

    /**
     * Returns an array of all the FileOperationListeners registered on this ResponseHandler.
     *
     * @return all of the <code>FileOperationListener</code>s added or an
     *         empty array if no listeners have been added
     * @see #addFileOperationListener
     * @see #removeFileOperationListener
     */
    public FileOperationListener[] getFileOperationListeners() {
        return listenerList.getListeners(FileOperationListener.class);
    }

    /**
     * Notify all listeners that have registered interest for
     * FileOperationListener that a file operation is starting.
     * Any listener may veto by throwing an OperationVetoException.
     *
     * @param event the <code>FileOperationEvent</code> object
     * @see FileOperationEvent
     * @see #addFileOperationListener
     */
    public void fireFileOperationStartedEvent(FileOperationEvent event) throws OperationVetoException {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Listeners run last registered first; the first veto stops delivery to the others.
            if (listeners[i] == FileOperationListener.class) {
                ((FileOperationListener) listeners[i + 1]).fileOperationStarted(event);
            }
        }
    }

    /**
     * Notify all listeners that have registered interest for
     * FileOperationListener about the progress of a file operation.
     * Any listener may veto by throwing an OperationVetoException.
     *
     * @param event the <code>FileOperationEvent</code> object
     * @see FileOperationEvent
     * @see #addFileOperationListener
     */
    public void fireFileOperationProgressEvent(FileOperationEvent event) throws OperationVetoException {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FileOperationListener.class) {
                ((FileOperationListener) listeners[i + 1]).fileOperationProgress(event);
            }
        }
    }

    /**
     * Notify all listeners that have registered interest for
     * FileOperationListener that a file operation has finished.
     *
     * @param event the <code>FileOperationEvent</code> object
     * @see FileOperationEvent
     * @see #addFileOperationListener
     */
    public void fireFileOperationFinishedEvent(FileOperationEvent event) {
        // No veto is declared here, so a finished event cannot be cancelled.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FileOperationListener.class) {
                ((FileOperationListener) listeners[i + 1]).fileOperationFinished(event);
            }
        }
    }

    /**
     * The ResponseHandler class collects loggers.
     * <p/>
     * Publish the given message to all loggers which are registered with this handler.
     *
     * @param level      the level of the message
     * @param baseName   the base name of the resource bundle holding the message
     * @param messageKey the key in this resource bundle
     * @param parameters if the message is fetched, it's possible to replace some arguments of this message.
     */
    public void publishLogMessage(Level level, String baseName, @NonNls String messageKey, Object... parameters) {
        // The record is built lazily, so with no handlers the resource bundle is never loaded.
        LogRecord record = null;

        for (Handler handler : handlers) {
            if (null == record) {
                record = new LogRecord(level, messageKey);
                // getBundle throws MissingResourceException if the base name cannot be found,
                // which stops publishing to every handler.
                record.setResourceBundle(ResourceBundle.getBundle(baseName, Locale.getDefault()));
                record.setParameters(parameters);
            }
            handler.publish(record);
        }
    } // publishLogMessage

    public void addHandler(Handler handler) {
        // Null is rejected at once so that publishLogMessage never meets a null handler.
        if (null == handler) {
            throw new NullPointerException("handler");
        }
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        if (null == handler) {
            throw new NullPointerException("handler");
        }
        // Only the first equal entry is removed, so a handler added twice must be removed twice.
        handlers.remove(handler);
    }

    public Handler[] getHandlers() {
        return ArrayUtilities.createArray(handlers, Handler.class);
    }

    /**
     * Null instance of the response handler.
     * Registering or removing listeners is not supported.
     */
    public static final ResponseHandler NULL_RESPONSE_HANDLER = new ResponseHandler() {
        @Override
        public void addUserListener(UserListener l) throws TooManyListenersException {
            throw new UnsupportedOperationException();
        } // addUserListener

        @Override
        public void removeUserListener(UserListener l) {
            throw new UnsupportedOperationException();
        } // removeUserListener

        @Override
        public void addOperationListener(OperationListener l) {
            throw new UnsupportedOperationException();
        } // addOperationListener

        @Override
        public void removeOperationListener(OperationListener l) {
            throw new UnsupportedOperationException();
        } // removeOperationListener

        @Override
        public void addFileOperationListener(FileOperationListener l) {
            throw new UnsupportedOperationException();
        } // addFileOperationListener

        @Override
        public void removeFileOperationListener(FileOperationListener l) {
            throw new UnsupportedOperationException();
        } // removeFileOperationListener

        @Override
        public void addMergeListener(MergeListener l) throws TooManyListenersException {
            throw new UnsupportedOperationException();
        } // addMergeListener

        @Override
        public void removeMergeListener(MergeListener l) {
            throw new UnsupportedOperationException();
        } // removeMergeListener
    }; // NULL_RESPONSE_HANDLER
}
