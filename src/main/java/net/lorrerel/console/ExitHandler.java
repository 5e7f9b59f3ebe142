/*
 * Callback run after a successful delayed shutdown.
 */
package net.lorrerel.console;

public interface ExitHandler
{
    /**
     * Default implementation ends the JVM with status 0; callers can pass another handler to avoid
     * exiting.
     */
    public static final ExitHandler DEFAULT = new ExitHandler()
                                                 {
                                                     public void performExit()
                                                     {
                                                         System.exit(0);
                                                     }
                                                 };

    public void performExit();
}
