/*
 * Base for console strategies. It holds the bridge, a lock-guarded counter that subclasses raise
 * and lower, and a daemon timer that runs at most one pending delayed shutdown. When the scheduled
 * task runs, it asks the bridge for a non-forced shutdown and calls the exit handler only if no
 * listener vetoed.
 */
package net.lorrerel.console;

import java.util.Timer;
import java.util.TimerTask;

import net.lorrerel.JXDK.OperationVetoException;

public abstract class AbstractConsoleStrategy implements ConsoleStrategy
{
    private final Timer shutdownTimer;
    private final Bridge bridge;
    /**
     * Guarded by this object's lock in all three accessors.
     */
    private int count = 0;
    private TimerTask shutdownTask;


    public AbstractConsoleStrategy(Bridge bridge)
    {
        if (bridge == null)
        {
            throw new NullPointerException("bridge");
        }

        this.bridge = bridge;
        // Daemon thread, so a pending shutdown task does not by itself keep the JVM running.
        shutdownTimer = new Timer(true);
    }


    protected synchronized void incrementCount()
    {
        count ++;
    }


    protected synchronized int decrementCount()
    {
        count --;

        // Checked only when assertions are enabled; otherwise the count can go below zero.
        assert count >= 0 : "Uneven calls to incrementCount and decrementCount. count now < 0";

        return count;
    }


    protected synchronized int getCount()
    {
        return count;
    }

    
    public Bridge getBridge()
    {
        return bridge;
    }


    public synchronized void scheduleShutdownTask(long delay, final ExitHandler handler)
    {
        // A negative delay schedules nothing and leaves any pending task in place.
        if (delay < 0)
        {
            return;
        }

        // Any earlier pending task is dropped, so only the latest delay takes effect.
        cancelShutdownTask();
        
        shutdownTask = new TimerTask()
                       {
                           public void run()
                           {
                               try
                               {
                                   getBridge().shutdown(false);

                                   handler.performExit();
                               }
                               catch (OperationVetoException e)
                               {
                                   // ignore
                               }
                           }
                       };

        shutdownTimer.schedule(shutdownTask, delay);
    }


    /**
     * TimerTask.cancel does not stop a run already in progress; it only prevents one still
     * pending.
     */
    public synchronized void cancelShutdownTask()
    {
        if (shutdownTask != null)
        {
            shutdownTask.cancel();
            shutdownTask = null;
        }
    }
}
