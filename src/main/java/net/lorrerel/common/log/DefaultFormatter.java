/*
 * Turns each log record into prefixed text lines: the formatted message and the stack trace of any
 * thrown exception are joined, split at line breaks, and every resulting line gets the same time,
 * level, thread id and logger prefix.
 */
package net.lorrerel.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.lorrerel.common.DebugUtilities;

/**
 * Formatter of the log file: every line of a record is prefixed with its time, level, thread id
 * and logger, e.g. "12-03-2026 14:05:01:007 [WARNING, 7] net.lorrerel.JXDK: text".
 */
public class DefaultFormatter extends Formatter {
    private static final String LINE_BREAK = System.getProperty("line.separator");

    public String format(LogRecord record) {
        String prefix = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS").format(new Date(record.getMillis()))
                + " [" + record.getLevel() + ", " + record.getThreadID() + "] " + record.getLoggerName() + ": ";
        String s = formatMessage(record);
        if (s == null) {
            s = "";
        }
        if (record.getThrown() != null) {
            String stackTrace = DebugUtilities.getStackTrace(record.getThrown());
            // With no message text, the stack trace stands alone instead of following a blank
            // line.
            s = s.length() == 0 ? stackTrace : s + LINE_BREAK + stackTrace;
        }
        StringBuilder result = new StringBuilder();
        // Splitting at both CR and LF drops empty lines, so CRLF endings give no blank prefixed
        // lines, and a record with neither text nor exception formats to an empty string.
        StringTokenizer lines = new StringTokenizer(s, "\n\r");
        while (lines.hasMoreTokens()) {
            result.append(prefix).append(lines.nextToken()).append(LINE_BREAK);
        }
        return result.toString();
    }
}
