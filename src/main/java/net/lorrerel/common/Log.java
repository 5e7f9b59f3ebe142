package net.lorrerel.common;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Short hands for writing to the application log (the java.util.logging logger "net.lorrerel").
 */
public final class Log {
    /** Level of debugging output. */
    public static final Level DEBUG = Level.FINE;
    /** Level of warnings. */
    public static final Level WARNING = Level.WARNING;

    private static final Logger LOGGER = Logger.getLogger("net.lorrerel");

    private Log() {
    }

    /** Logs the throwable with its stack trace as an error. */
    public static void write(Throwable t) {
        write(t, Level.SEVERE);
    }

    public static void write(Throwable t, Level level) {
        // The message is t.toString(), which is the class name and the throwable's message. The
        // record also carries t with its stack trace.
        log(level, String.valueOf(t), t);
    }

    /** Logs the message as information. */
    public static void write(String message) {
        write(message, Level.INFO);
    }

    public static void write(String message, Level level) {
        log(level, message, null);
    }

    public static void writeDebug(String message) {
        write(message, DEBUG);
    }

    public static void writeWarning(String message) {
        write(message, WARNING);
    }

    public static void writeError(String message) {
        write(message, Level.SEVERE);
    }

    public static void log(Level level, String message) {
        write(message, level);
    }

    private static void log(Level level, String message, Throwable t) {
        // Checking the level first avoids building the record and walking the stack for messages
        // that would be dropped.
        if (LOGGER.isLoggable(level)) {
            LogRecord record = new LogRecord(level, message);
            // Handlers and filters see the record as coming from the "net.lorrerel" logger.
            record.setLoggerName(LOGGER.getName());
            record.setThrown(t);
            // name the caller, not this class
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Every frame of Log is skipped, however many overloads the call went through, so the
            // first other frame is the caller.
            for (StackTraceElement e : stack) {
                if (!e.getClassName().equals(Log.class.getName())) {
                    record.setSourceClassName(e.getClassName());
                    record.setSourceMethodName(e.getMethodName());
                    break;
                }
            }
            LOGGER.log(record);
        }
    }
}
