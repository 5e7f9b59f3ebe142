/*
 * Keeps shutdown listeners in an EventListenerList and notifies them in two phases for subclasses:
 * a request phase, where a listener may veto, and a performed phase, which cannot be vetoed.
 */
package net.lorrerel.console;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.OperationVetoException;

public abstract class AbstractBridge implements Bridge
{
    private final EventListenerList shutdownListenerList = new EventListenerList();


    public void addShutdownListener(ShutdownListener listener)
    {
        shutdownListenerList.add(ShutdownListener.class, listener);
    }


    public void removeShutdownListener(ShutdownListener listener)
    {
        shutdownListenerList.remove(ShutdownListener.class, listener);
    }


    protected void fireShutdownRequested(ShutdownEvent event) throws OperationVetoException
    {
        Object[] listeners = shutdownListenerList.getListenerList();

        // The listener array is flat class/listener pairs, so it steps by two from the end, and
        // the listener added last is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ShutdownListener.class)
            {
                try
                {
                    ((ShutdownListener)listeners[i + 1]).shutdownRequested(event);
                }
                catch (OperationVetoException e)
                {
                    // In a normal shutdown the first veto ends notification and reaches the
                    // caller; in a forced one the veto is dropped and the remaining listeners are
                    // still told.
                    if (!event.isForced())
                    {
                        throw e;
                    }
                }
            }
        }
    }


    /**
     * Runs through every registered listener and offers no veto.
     */
    protected void fireShutdownPerformed(ShutdownEvent event)
    {
        Object[] listeners = shutdownListenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ShutdownListener.class)
            {
                ((ShutdownListener)listeners[i + 1]).shutdownPerformed(event);
            }
        }
    }

}
