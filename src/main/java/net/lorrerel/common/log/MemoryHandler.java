package net.lorrerel.common.log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A <tt>Handler</tt> put the description of log events into an
 * internal list.  At most <tt>maxCount</tt> log events are kept;
 * the oldest ones are dropped.  The application can then search or otherwise
 * analyze the collect log entries.
 *
 */
public class MemoryHandler extends Handler {
    /**
     * Default capacity when no count is given.
     */
    private static final int MAX_COUNT = 1000;

    private int maxCount;

    private final List<LogRecord> entries = new LinkedList<LogRecord>();

    public MemoryHandler() {
        this( MAX_COUNT );
    }

    public MemoryHandler( int maxCount ) {
        this.maxCount = maxCount;
    }

    /**
     * Once full, every new record evicts the oldest one, so at most maxCount records are held.
     */
    public synchronized void publish( LogRecord record ) {
        entries.add( record );
        if ( entries.size() > maxCount ) {
            entries.remove( 0 );
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Read-only view of the live list, not a snapshot; iterating it while publish runs on another
     * thread is not guarded.
     */
    public List<LogRecord> getRecords() {
        return Collections.unmodifiableList( entries );
    }

    public void flush() {
    }

    public void close() {
    }

    /**
     * Replay works on a copy because logging a record can re-enter publish on this same handler
     * when it is attached to the target's loggers. The records added by that re-entry are then
     * dropped by clear.
     */
    public synchronized void push( LogManager target ) {
        LinkedList<LogRecord> entriesCopy = new LinkedList<LogRecord>( entries );
        for ( LogRecord r : entriesCopy ) {
            String loggerName = r.getLoggerName();
            Logger logger = target.getLogger( loggerName );
            // Records whose logger was never registered in the target are dropped.
            if ( logger != null ) {
                logger.log( r );
            }
        }
        entries.clear();
    }

}
