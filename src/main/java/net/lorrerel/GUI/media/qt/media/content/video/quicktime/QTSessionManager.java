/*
 * Opens the QuickTime session through reflection, so only QTException is referenced directly. The
 * synchronized flag makes later calls return at once after the first success; a failed attempt
 * leaves it unset, so the next call tries again.
 */
package net.lorrerel.GUI.media.qt.media.content.video.quicktime;

import java.lang.reflect.InvocationTargetException;

import quicktime.QTException;

/**
 * Opens the QuickTime session (quicktime.QTSession.open) once for the application.
 */
public final class QTSessionManager {

    private static boolean open;

    private QTSessionManager() {
    }

    public static synchronized void openSession() throws QTException {
        if (open)
            return;
        try {
            Class.forName("quicktime.QTSession").getMethod("open").invoke(null);
            // Set only after open returned without throwing.
            open = true;
        }
        catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof QTException)
                throw (QTException) ex.getCause();
            throw new QTException(String.valueOf(ex.getCause()));
        }
        catch (ReflectiveOperationException ex) {
            throw new QTException("QuickTime for Java is not installed");
        }
        catch (LinkageError ex) {
            throw new QTException("QuickTime for Java could not be loaded: " + ex);
        }
    }
}
