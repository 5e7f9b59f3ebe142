package net.lorrerel.JXDK.connection;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * This is the singleton class that provides an application with information about the activity
 * going on over this connection. It also lets you add a listener that is called when server activity
 * is going on, so you can do your own logging. You can also examine these states:
 * <ul><li>Total number of activities</li></ul>
 * <ul><li>Number of pending activities</li></ul>
 * This class doesn't provide any counts about bytes moved.
 * @see        net.lorrerel.JXDK.events.ServerActivityListener
 * @see        net.lorrerel.JXDK.events.ServerActivityEvent
 * @nxn.tier   integration
 * @nxn.group  jxdk
 */
public class ActivityInfo {

    // =================== Static Fields ===================

    private static final ActivityInfo SINGLETON = new ActivityInfo();

    // =================== Properties ===================

    private final EventListenerList listenerList = new EventListenerList();
    private final AtomicLong activityCount = new AtomicLong(0);
    private final AtomicLong pendingActivityCount = new AtomicLong(0);

    // =================== Constructors ===================

    private ActivityInfo() {
        // Registration happens once, when the class is first loaded, because the only instance is
        // created in the static field initializer.
        RoundTripLogger.register( this );
        PerformanceLogger.register( this );
    }

    // =================== Methods ===================

    public static ActivityInfo getInstance() {
        // Every caller shares one instance, so the counters and the listener list span the whole
        // process.
        return SINGLETON;
    }

    /**
     * Returns the number of server activity requests that have been sent out since this object was created.
     *
     * @return the total number of server activities
     */
    public long getActivityCount() {
        // This count only grows when a listener was registered at the moment an activity started.
        // Activities run with no listeners are not counted.
        return activityCount.get();
    }

    /**
     * Returns the number of active server activities at the time when this method was called.
     *
     * @return the current number of open server activities currently being serviced by the server.
     */
    public long getPendingActivityCount() {
        // This is raised by a start and lowered by a finish, but each side changes it only if a
        // listener is registered at that moment. Adding or removing listeners mid-activity can
        // leave it unbalanced.
        return pendingActivityCount.get();
    }

    /**
     * Notifies the registered listeners that an activity has started.
     * Counting and timing only happen when at least one listener is registered.
     *
     * @param activityName a description of the activity.
     * @param input the data sent into the activity
     * @return the start time in microseconds, or 0 if no listener is registered
     */
    public long activityStarted(@NonNls String activityName, Object input) {
        long t0 = 0L;
        ServerActivityEvent event = null;

        // EventListenerList returns a flat array of class/listener pairs. Walking it from the end
        // in steps of two visits listeners in reverse registration order.
        Object[] listeners = getListenerList().getListenerList();
        for ( int i = listeners.length-2; i >= 0; i -= 2 ) {
            if ( listeners[i] == ServerActivityListener.class ) {
                // The event is created, counted and timed only once, for the first matching
                // listener. With no listeners, nothing is counted and 0 is returned.
                if ( event == null ) {
                    event = new ServerActivityEvent( this, activityName, input );
                    updateState( event.isStartEvent() );
                    // The start time is read after the counters are updated, so the time spent
                    // counting is not part of the measured duration.
                    t0 = getCurrentTimeMicros();
                }
                ((ServerActivityListener)listeners[i+1]).handleServerActivity( event );
            }
        }
        return t0;
    }

    /**
     * @param activityName a description of the activity.
     * @param input the data sent into the activity
     * @param output the data returned from the activity
     * @param startTime the time, in microseconds, when the activity started
     */
    public void activityFinished(@NonNls String activityName, Object input, Object output, long startTime) {
        ServerActivityEvent event = null;
        Object[] listeners = getListenerList().getListenerList();
        for ( int i = listeners.length-2; i >= 0; i-=2 ) {
            if ( listeners[i] == ServerActivityListener.class) {
                if ( event == null ) {
                    // The end time is taken before any listener runs, so slow listeners do not
                    // stretch the measured duration.
                    long endTime = getCurrentTimeMicros();
                    event = new ServerActivityEvent( this, activityName, input, output, startTime, endTime );
                    updateState( event.isStartEvent() );
                }
                ((ServerActivityListener)listeners[i+1]).handleServerActivity( event );
            }
        }
    }

    /**
     * Executes the specified closure wrapped in a matching activityStarted activityFinished call.
     *
     * @param activityName a description of the activity.
     * @param input the data sent into the activity
     * @param closure the work to execute
     * @return the result of the closure
     * @throws ExecutionException if the closure throws a checked exception
     */
    public <T> T withTiming(@NonNls String activityName, Object input, Callable<T> closure) throws ExecutionException {
        // A start time of 0 means no listener saw the start, but activityFinished is still called
        // with it.
        long t0 = activityStarted(activityName, input);
        // The result stays null when the closure throws, so listeners get a null output for failed
        // work.
        T result = null;
        try {
            result = closure.call();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged. Only checked exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        } finally {
            // This runs on success and on failure alike, so every started activity gets a finish
            // notification.
            activityFinished(activityName, input, result, t0);
        }
        return result;
    }
    
    /**
     * @return the current time in microseconds
     */
    private static long getCurrentTimeMicros() {
        // The resolution is only milliseconds, scaled up. For example, 1500 ms becomes 1500000,
        // and the last three digits are always zero.
        return System.currentTimeMillis()*1000;
    }

    /**
     * Allows to register a ServerActivityEvent listener with this object
     *
     * @param listener a ServerActivityListener instance.
     */
    public void addServerActivityListener( ServerActivityListener listener ) {
        getListenerList().add( ServerActivityListener.class, listener );
    }

    /**
     * Allows to remove a ServerActivityEvent listener, if its no longer required to be informed on
     * ServerActivityEvents.
     *
     * @param listener the listener to remove
     */
    public void removeServerActivityListener( ServerActivityListener listener ) {
        getListenerList().remove( ServerActivityListener.class, listener );
    }

    /**
     * @param started true when an activity starts, false when it finishes
     */
    private void updateState( boolean started ) {
        if ( started ) {
            pendingActivityCount.incrementAndGet();
            activityCount.incrementAndGet();
        } else {
            pendingActivityCount.decrementAndGet();
        }
    }

    /**
     * Returns the list of registered listeners.
     *
     * @return EventListenerList
     */
    private EventListenerList getListenerList() {
        return listenerList;
    }

    // =================== ToString ===================

    @Override
    public String toString() {
        // The labels "tripCount" and "pendingTripCount" print the activity counters.
        return new ToStringHelper( this ).append( "listenerList", listenerList ).append( "tripCount", activityCount ).append( "pendingTripCount", pendingActivityCount ).toString();
    }
}
