/*
 * Contract for tracking scheduled tasks and cancelling one or all of them.
 */
package net.lorrerel.GUI.util;

public interface SwingEventQueue {

    public void add(SwingTask<?> task);

    public boolean remove(SwingTask<?> task);

    public void cancelAll();

    public boolean cancel(SwingTask<?> task);
}
