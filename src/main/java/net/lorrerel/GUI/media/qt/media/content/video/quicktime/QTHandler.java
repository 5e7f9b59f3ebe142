package net.lorrerel.GUI.media.qt.media.content.video.quicktime;

import java.lang.reflect.Method;

/**
 * Versions of the installed QuickTime and QuickTime for Java, read from QuickTime for Java's
 * session class (quicktime.QTSession); 0 where that is not installed.
 */
public final class QTHandler {

    private QTHandler() {
    }

    /**
     * Reflection lets this class load without QuickTime for Java. Any failure, including a
     * LinkageError from missing native code, gives 0.
     */
    private static int call(String method) {
        try {
            Method m = Class.forName("quicktime.QTSession").getMethod(method);
            return ((Number) m.invoke(null)).intValue();
        }
        catch (Exception ex) {
            return 0;
        }
        catch (LinkageError ex) {
            return 0;
        }
    }

    public static int getQTMajorVersion() {
        return call("getMajorVersion");
    }

    public static String getQTVersion() {
        // Gives "0.0" where QuickTime for Java is missing.
        return getQTMajorVersion() + "." + call("getMinorVersion");
    }

    public static String getQTJVersion() {
        return call("getQTJMajorVersion") + "." + call("getQTJMinorVersion");
    }
}
