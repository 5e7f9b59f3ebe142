package net.lorrerel.GUI;

import net.lorrerel.GUI.windows.InterceptingWindow;

/**
 * Class for handling a single InterceptingWindow for the Application.
 * It is possible to register an instance of an InterceptingWindow or to retrieve it when existing. 
 */
public final class InterceptingWindowHandler {

    /**
     * Only one window is kept; registering again replaces the earlier one without disposing it.
     */
    private static InterceptingWindow interceptingWindow;

    private InterceptingWindowHandler() {
        // utility class
    }

    /**
     * registers the InterceptingWindow of the application.
     * When the application detect the InterceptingWindow it'll be displayed and the application will implicitly closed when the user cancels the InterceptingWindow
     * @param window the InterceptingWindow which should be registered
     */
    public static void registerInterceptingWindow(InterceptingWindow window) {
        interceptingWindow = window;
    }

    /**
     * Returns an InterceptingWindow if registered.
     * @return the instance of an InterceptionWindow or <code>null</code> if there is no Interceptingwindow.
     */
    static InterceptingWindow getInterceptingWindow() {
        return interceptingWindow;
    }

    /**
     * disposes the registered InterceptingWindow.
     */
    public static void dispose() {
        // The reference is kept after disposal, so getInterceptingWindow still returns the
        // disposed window.
        if (interceptingWindow != null) {
            interceptingWindow.dispose();
        }
    }
}
