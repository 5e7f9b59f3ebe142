/*
 * Formats a log record as one output line per line of text, each starting with the record's level
 * and thread id. Any thrown exception's stack trace is appended after the message and gets the
 * same prefix on every line.
 */
package net.lorrerel.common.log;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Prefixes every line of a log record with its level and thread id.
 */
public class SimpleFormatter extends Formatter {
    @NonNls
    public String format( LogRecord record ) {
        String levelString = record.getLevel().toString();
        String lineBreak = System.getProperty( "line.separator" );

        // Example: level INFO from thread 7 gives the prefix "[INFO, 7]: ".
        String prefix = new StringBuilder().append( "[" ).append( levelString ).append( ", " ).append( record.getThreadID() ).append( "]" ).append( ": " ).toString();

        String s = formatMessage( record );
        if ( s == null ) {
            s = "";
        }
        // With an empty message the stack trace stands alone; otherwise it starts on a new line.
        if ( record.getThrown() != null ) {
            String stackTrace = DebugUtilities.getStackTrace( record.getThrown() );
            if ( s.length() == 0 ) {
                s = stackTrace;
            } else {
                s += lineBreak + stackTrace;
            }
        }
        // Both \n and \r are delimiters and empty tokens are skipped, so "a\r\nb" becomes two
        // prefixed lines and blank lines vanish. An empty message with no exception yields an
        // empty string.
        StringTokenizer lines = new StringTokenizer( s, "\n\r" );
        StringBuilder result = new StringBuilder();
        while ( lines.hasMoreElements() ) {
            String line = lines.nextToken();
            result.append( prefix );
            result.append( line );
            result.append( lineBreak );
        }
        return result.toString();
    }

    /**
     * Pads to three digits: 7 becomes "007", 45 becomes "045", and 123 is unchanged; values of
     * 1000 or more are printed in full.
     */
    private void appendWithPadding3( @NonNls StringBuilder s, int i ) {
        if ( i < 100 ) {
            s.append( "0" );
        }
        appendWithPadding2( s, i );
    }

    private void appendWithPadding2( @NonNls StringBuilder s, int i ) {
        if ( i < 10 ) {
            s.append( "0" );
        }
        s.append( i );
    }

    /**
     * Produces dd-MM-yyyy HH:mm:ss:SSS in the default time zone. Calendar months are zero-based,
     * hence the + 1.
     */
    @SuppressWarnings( { "UseOfObsoleteCollectionType" } )
    private String formatDate( long millis ) {
        Calendar cal = Calendar.getInstance( Locale.US );
        cal.setTimeInMillis( millis );
        StringBuilder result = new StringBuilder();
        appendWithPadding2( result, cal.get( Calendar.DATE ) );
        result.append( "-" ); //NON-NLS
        appendWithPadding2( result, cal.get( Calendar.MONTH ) + 1 );
        result.append( "-" ); //NON-NLS
        result.append( cal.get( Calendar.YEAR ) );
        result.append( " " ); //NON-NLS
        appendWithPadding2( result, cal.get( Calendar.HOUR_OF_DAY ) );
        result.append( ":" ); //NON-NLS
        appendWithPadding2( result, cal.get( Calendar.MINUTE ) );
        result.append( ":" ); //NON-NLS
        appendWithPadding2( result, cal.get( Calendar.SECOND ) );
        result.append( ":" ); //NON-NLS
        appendWithPadding3( result, cal.get( Calendar.MILLISECOND ) );
        return result.toString();
    }

}
