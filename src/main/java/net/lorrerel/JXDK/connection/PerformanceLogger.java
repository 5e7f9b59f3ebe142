/*
 * Buffers the durations of server activities and writes them in batches to a java.util.logging
 * logger at FINE. register attaches a listener only when FINE is enabled at that moment. Each
 * listener collects entries and flushes them when the buffer reaches a configured size, on a timer
 * at a configured interval, and at JVM shutdown. The buffer is touched only inside synchronized
 * methods of the instance, so the timer, shutdown and event threads never interleave a flush with
 * an add.
 */
package net.lorrerel.JXDK.connection;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.Configuration;

class PerformanceLogger implements ServerActivityListener {
    /**
     * Timer(true) runs on a daemon thread, so it does not keep the JVM alive. With a non-positive
     * interval nothing is scheduled, and entries wait for the size limit or for shutdown. The same
     * task serves as the shutdown hook's Runnable, so entries still buffered at exit get written.
     */
    private PerformanceLogger() {
        Timer flusher = new Timer(true);
        TimerTask flushTask = new TimerTask() {
            public void run() {
                flushLog();
            }
        };
        if (MAX_DURATION_MILLIS > 0) {
            flusher.scheduleAtFixedRate(flushTask, MAX_DURATION_MILLIS, MAX_DURATION_MILLIS);
        }

        Runtime.getRuntime().addShutdownHook(new Thread(flushTask));
    }

    /**
     * The level is checked only here, so enabling FINE later adds no listener for this activity
     * source.
     */
    public static void register(ActivityInfo activityInfo) {
        if (logger.isLoggable(LOG_LEVEL)) {
            activityInfo.addServerActivityListener(new PerformanceLogger());
        }
    }
    
    public void handleServerActivity(ServerActivityEvent event) {
        // Start events are ignored, so each activity adds at most one entry, using the duration
        // its event reports in microseconds.
        if (!event.isStartEvent()) {
            logPerformance(event.getActivityName(), event.getDurationMicros());
        }
    }

    /**
     * The list is created lazily. With the default limit of 1024, adding the 1024th entry writes
     * the batch and clears it.
     */
    private synchronized void logPerformance(String message, long duration) {
        if (performanceLog == null) {
            performanceLog = new ArrayList<Entry>(MAX_ENTRIES);
        }

        performanceLog.add(new Entry(message, duration));
        if (performanceLog.size() >= MAX_ENTRIES) {
            flushLog();
        }
    }

    /**
     * The header and footer share one time range, from the first entry's start to the last entry's
     * end. Clearing the list keeps it for reuse.
     */
    private synchronized void flushLog() {
        if (performanceLog != null && !performanceLog.isEmpty()) {
            String duration = getDurationAsString();
            logger.log(LOG_LEVEL, "===== Begin Performance Information " + duration + " =====");
            for (Entry entry : performanceLog) {
                logger.log(LOG_LEVEL, entry.toString());
            }
            logger.log(LOG_LEVEL, "===== End Performance Information " + duration + " =====");

            performanceLog.clear();
        }
    }
    
    private synchronized String getDurationAsString() {
        assert performanceLog != null : "performanceLog is null";
        assert !performanceLog.isEmpty() : "performanceLog is empty";
        
        StringBuilder sb = new StringBuilder(200);
        sb.append("from ");
        sb.append(performanceLog.get(0).getStartString());
        sb.append(" to ");
        sb.append(performanceLog.get(performanceLog.size() - 1).getEndString());
        return sb.toString();
    }

    private static class Entry {
        public Entry(String message, long duration) {
            if (message == null) {
                throw new NullPointerException("message");
            }

            this.time = System.currentTimeMillis();
            this.message = message;
            this.duration = duration;
        }

        /**
         * time is taken when the entry is built. The duration is in microseconds, so dividing by
         * 1000 gives whole milliseconds to subtract: a time of 10000 ms with 2500 µs gives a start
         * of 9998.
         */
        public String getStartString() {
            return toTimeString(time - (duration / 1000));
        }
        
        public String getEndString() {
            return toTimeString(time);
        }
        
        private static String toTimeString(long millis) {
            synchronized (formatter) {
                return formatter.format(new Date(millis));
            }
        }
        
        /**
         * The UK locale fixes the decimal separator, and two fraction digits show microseconds as
         * milliseconds, so 2500 prints as "[2.50] ms".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder(message.length() + 60);
            NumberFormat format = NumberFormat.getInstance(Locale.UK);
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            
            sb.append(getStartString());
            sb.append(": ");
            sb.append(message);
            sb.append(" [");
            sb.append(format.format(duration / 1000.0));
            sb.append("] ms");
            
            return sb.toString();
        }

        /**
         * DateFormat is not thread-safe; it is shared by all instances, so it is used only while
         * holding its own lock.
         */
        private static final DateFormat formatter =
            DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
        
        private final String message;
        private final long time;
        private final long duration;
    }

    private static final Logger logger = Logger.getLogger(PerformanceLogger.class.getName());
    private static final int MAX_ENTRIES = Configuration.getInstance().getInt(
        "net.lorrerel.JXDK.events.PerformanceLogger.maxEntries", 1024); //$NON-NLS-1$
    private static final long MAX_DURATION_MILLIS =
        Configuration.getInstance().getLong("net.lorrerel.JXDK.events.PerformanceLogger.maxDurationMillis", //$NON-NLS-1$
            60 * 1000); // 1 minute
    private static final Level LOG_LEVEL = Level.FINE;
    
    private List<Entry> performanceLog = null;
}
