package net.lorrerel.common;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Instant.
 *
 * A Instant represents a unique moment in time. Internally time is stored with
 * nanosecond precision. While the underlying system clock has potentially lower
 * resolution, the granularity of Instant methods for obtaining a present time only go
 * down to milliseconds.</p>
 *
 * Instant is immutable. Durations may be added to and subtracted from an Instant,
 * producing a new Instant.</p>
 *
 * Instant may be serialized as an Object.<p>
 *
 * @see #duration(Instant)
 */
public class Instant implements Comparable<Instant>, Serializable {
    /**
     * Class revision.
     */
    private static final long serialVersionUID = -376345153567362689L;

    /**
     * The epoch time.
     */
    public static final Instant EPOCH = new Instant( 0, 0 );

    // Members
    /**
     * The time object.
     */
    private transient NanoTime time;

    /**
     * @see #valueOf(long,int)
     */
    private Instant( long millis, int nanos ) {
        // Every constructor path ends up in validateObjectState, so no Instant exists with
        // mixed-sign millis and nanos.
        this( new NanoTime( millis, nanos ) );
    }

    /**
     * @see #valueOf(long,int)
     */
    private Instant( NanoTime time ) {
        if(time == null) {
          throw new NullPointerException("time");
        }
        this.time = time;

        validateObjectState();
    }

    /**
     * Perform post-creation state checking.
     *
     * @throws IllegalArgumentException if nanos is less than 0 and millis
     * is greater than 0 or vice versa.
     */
    private void validateObjectState() {
        // Millis and nanos must not have opposite signs. A zero on either side is allowed with any
        // sign on the other.
        if( time.getMillis() < 0 && time.getNanos() > 0 ) {
            throw new IllegalArgumentException( "nanos must be < 0 (millis=" +
                time.getMillis() + ", nanos=" + time.getNanos() + ")" );
        }

        if( time.getMillis() > 0 && time.getNanos() < 0 ) {
            throw new IllegalArgumentException( "nanos must be > 0 (millis=" +
                time.getMillis() + ", nanos=" + time.getNanos() + ")" );
        }
    }

    /**
     * Get the underlying NanoTime.
     *
     * This method does not allocate a new NanoTime but can be used to create a copy of
     * this instances example:<br/><code>new NanoTime(instant.getNanoTime().getMillis(),instant.getNanoTime().getNanos())</code>
     * @return the underlying nano time instance
     */
    NanoTime getNanoTime() {
      // The shared NanoTime is returned without a copy. Callers within the package must not change
      // it if it is mutable.
      return time;
    }

    /**
     * Factory method similar to {Date#valueOf}. Creates a Instant instance with a time
     * equivalent to the current time of the identified Date. Never returns null.
     *
     * @param date the Date used to define the time of the Instant.
     * @return the newly constructed Instant.
     */
    public static Instant valueOf( final Date date ) {
        // A null date throws a NullPointerException from getTime.
        return valueOf( date.getTime(), 0 );
    }

    /**
     * Factory method similar to {Date#valueOf}. Creates a Instant instance with a time
     * equivalent to the identified long. Never throws, never returns null.
     *
     * @param millis the milliseconds.
     * @return newly constructed Instant.
     */
    public static Instant valueOf( final long millis ) {
        return valueOf( millis, 0 );
    }

    /**
     * Factory method similar to {Timestamp#valueOf(String)}. Creates a Instant instance
     * with a time equivalent to the identified Timestamp. Never returns null.
     *
     * @param timestamp The Timestamp which defines the time of the Instant.
     * @return Instant for given timestamp.
     */
    public static Instant valueOf( final Timestamp timestamp ) {
        // The milliseconds are already part of getTime(), so only the
        // nanos below one millisecond are taken from getNanos().
        final int NANOS_PER_MILLI = 1000000;

        // Timestamp.getNanos holds the whole fraction of a second, and getTime already includes
        // the millis. For example, getNanos 123456789 contributes only 456789 here.
        long millis = timestamp.getTime();
        int nanos = timestamp.getNanos() % NANOS_PER_MILLI;
        if( millis < 0 && nanos > 0 ) {
            millis++;
            nanos -= NANOS_PER_MILLI;
        }
        return valueOf( millis, nanos );
    }

    /**
     * Factory method similar to {Date#valueOf}. Create a Instant instance with the
     * given time long and time of day offset. It throws IAE if the nanos is less
     * than 0 and millis is greater than 0 or vice versa; it never returns null.
     *
     * @param millis The number of milliseconds since the epoch of the instant.
     * @param nanos The nanoseconds of the instant which can overflow milliseconds.
     * @return newly constructed Instant.
     * @see Timestamp#Timestamp(long)

     */
    public static Instant valueOf( long millis, int nanos ) {
        return new Instant( millis, nanos );
    }

    /**
     * Convenience method for creating Instant representing the current time.
     *
     * @return newly constructed Instant representing 'now'.
     */
    public static Instant now() {
        return valueOf( System.currentTimeMillis() );
    }

    /**
     * Return a Instant which is the sum of this Instant and the passed Duration.
     *
     * @param duration The duration amount to add to the Instant.
     * @return Resultant Instant.
     * @throws NullPointerException if the passed Duration is null.
     */
    public Instant add(Duration duration) {
        // Adding ZERO returns this same instance. Otherwise the sum goes back through validation
        // and can throw.
        if(duration.equals(Duration.ZERO)) {
          return this;
        }

        return new Instant( time.plus( duration.getNanoTime() ) );
    }

    /**
     * Return a Instant which is the result of this Instant minus the passed
     * Duration.
     *
     * @param duration The amount to subtract from the Instant.
     * @return The result of subtraction.
     * @throws NullPointerException if the passed Duration is null.
     */
    public Instant subtract(Duration duration) {
        if(duration.equals(Duration.ZERO)) {
          return this;
        }

        return new Instant( time.minus( duration.getNanoTime() ) );
    }

    /**
     * Sets the time of the given Date to the milliseconds of this Instant.
     *
     * @param retVal The variable into which the Date value of the Instant should be
     *               stored.
     * @return reference to retVal.
     * @throws NullPointerException if retVal is null.
     */
    public Date toDate( Date retVal ) {
        retVal.setTime( getMillis() );
        return retVal;
    }

    /**
     * Convenience method which returns a Date object with the same Unix time
     * quantity as this Instant. Never throws, never returns null.
     *
     * @return Date with same Unix time. Does not contain any redundant
     *         nanosecond quantities (truncates them if they exist).
     */
    public Date toDate() {
        return new Date( getMillis() );
    }

    /**
     * Convenience method which returns a Timestamp with the same Unix time
     * quantity as this Instant. Never returns null.
     *
     * @return Timestamp with same Unix time. Retains all nanosecond
     *         quantities, including inherently redundant (to millisecond)
     *         fractions of second quantities.
     */
    public Timestamp toTimestamp() {
        final int MILLIS_PER_SECOND = 1000;
        final int NANOS_PER_MILLI = 1000000;

        // The Timestamp constructor already stores the millis part of the second in its nanos. The
        // line below rebuilds the nanos from millis%1000 plus the extra nanos. For example, millis
        // 1500 with nanos 42 gives 500000042. Negative values are shifted so the
        // resulting nanos stay non-negative.
        long millis = getMillis();
        int nanos = getNanos();
        if( nanos < 0 ) {
            millis--;
            nanos += NANOS_PER_MILLI;
        }
        Timestamp temp = new Timestamp( millis );

        /* Timestamp.set(Milli) also set the nanos called
         * (which is milli part of nanos). Therefore mod
         * the milli part off and add in the nanos at the end.
         */
        temp.setNanos( ((int) ( ( ( millis % MILLIS_PER_SECOND ) + MILLIS_PER_SECOND ) % MILLIS_PER_SECOND )
                * NANOS_PER_MILLI) + nanos );

        return temp;
    }

    /**
     * Returns the current Instant's Unix millis spec.
     *
     * @return integral millis.
     */
    public long getMillis() {
        return time.getMillis();
    }

    /**
     * Returns the current Instant's nanos spec, the nanoseconds in addition
     * to the milliseconds.
     *
     * @return the nanos.
     */
    public int getNanos() {
        return time.getNanos();
    }

    /**
     * Prints out using Date formatting.
     * e.g. Thu May 12 11:46:35.123 CDT 2005 <br>
     * format is EEE MMM dd HH:mm:ss.SSS zzz yyyy
     *
     * @return string of this object using Date formatting.
     */
    public String toString() {
      // A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
      // output uses the default time zone and drops nanos.
      return new SimpleDateFormat( "EEE MMM dd HH:mm:ss.SSS zzz yyyy", Locale.US ).format( toDate() );
    }

    /**
     * Return a Duration with a length which is the difference between this
     * Instant and the Instant specified by the provided Instant. This operation
     * is inverse to the addition of a Duration to a Instant for reversible
     * interval lengths.
     *
     * @param end The ending point in time.
     * @return The duration between this Instant and the passed parameter.
     */
    public Duration duration( Instant end ) {
        return Duration.createDuration( this, end );
    }

    /**
     * Return a boolean of true if this Instant is after the instant.
     *
     * @param other The Instant parameter to compare to.
     * @return true if this Instant is after the parameter.
     */
    public boolean after(Instant other) {
        return compareTo(other) > 0;
    }


    /**
     * Return a boolean of true if this Instant is before the instant.
     *
     * @param other The Instant parameter to compare to.
     * @return true if this Instant is before the parameter.
     */
    public boolean before(Instant other) {
        return compareTo(other) < 0;
    }


    /**
     * Test for equality with another object. If the object is a Instant
     * instance, this will be true iff the milliseconds timestamp and nanos
     * fields are equal. Otherwise, the result is false.
     *
     * @param o The object to test for equality.
     * @return True if objects are equal.
     */
    public boolean equals(Object o) {
        if(o == null) {
          return false;
        }

        if(o == this) {
          return true;
        }

        Class oc = o.getClass();

        // Exact class matching keeps equals symmetric, and it matches compareTo and hashCode,
        // which both come from NanoTime.
        if(oc == Instant.class ) {
            return compareTo((Instant)o) == 0;
        } else {
          return false;
        }
    }

    /**
     * Hash code of the underlying time.
     *
     * @return the hash code
     */
    public int hashCode() {
        return time.hashCode();
    }

    /**
     * Compares the underlying times of both instants.
     *
     * @param o the instant to compare to
     * @return the compared to
     */
    public int compareTo(Instant o) {
        return time.compareTo(o.time);
    }

    /**
     * The time field is transient, so NanoTime writes itself after the default fields. readObject
     * must read it in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        time.serialize( out );
    }

    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
        in.defaultReadObject();

        time = NanoTime.deserialize( in );
        // A stream with mixed-sign values is rejected as an InvalidObjectException rather than a
        // raw IllegalArgumentException, keeping the serialization contract.
        try {
            validateObjectState();
        } catch( RuntimeException e ) {
            InvalidObjectException ioe = new InvalidObjectException( e.getMessage() );
            ioe.initCause( e );
            throw ioe;
        }
    }
}
