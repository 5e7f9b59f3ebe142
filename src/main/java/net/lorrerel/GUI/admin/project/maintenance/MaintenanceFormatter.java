package net.lorrerel.GUI.admin.project.maintenance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.lorrerel.common.DebugUtilities;

/**
 * The <code>MaintenanceFormatter</code> formats log messages for the maintenance
 * screen.
 *
 */
public class MaintenanceFormatter extends Formatter {

    private boolean printTimeStamp;
    private final static String lineBreak = System.getProperty("line.separator");
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every format call on
     * this formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss.SSS  ");

    /**
     * Construct a new <code>MaintenanceFormatter</code> which will not print
     * the time stamp.
     *
     */
    public MaintenanceFormatter() {
        this.printTimeStamp = false;
    }

    /**
     * Construct a new <code>MaintenanceFormatter</code> which may print
     * the time stamp.
     *
     * @param printTimeStamp use <code>true</code> if a time stamp is to be
     *  printed at the start of each line.
     */
    public MaintenanceFormatter(boolean printTimeStamp) {
        this.printTimeStamp = printTimeStamp;
    }

    public String format(LogRecord record) {
        String s = formatMessage(record);
        if (s == null)
            s = "";

        // The stack trace replaces an empty message instead of following a blank line.
        if (record.getThrown() != null) {
            String stackTrace = DebugUtilities.getStackTrace(record.getThrown());
            if (s.length() == 0)
                s = stackTrace;
            else
                s = s + lineBreak + stackTrace;
        }

        // Each line, including every stack trace line, is prefixed with the same timestamp. Both
        // CRLF and LF are normalized to the platform separator. Trailing empty lines are dropped
        // by split.
        String[] items = s.split("((\r\n)|(\n))");
        StringBuilder result = new StringBuilder(s.length() + 32);
        for (String item : items) {
            if (printTimeStamp)
                result.append(dateFormat.format(new Date(record.getMillis())));

            result.append(item);
            // Every line, including the last, ends with a separator.
            result.append(lineBreak);
        }

        return result.toString();
    }
}
