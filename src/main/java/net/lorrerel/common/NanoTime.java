package net.lorrerel.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An immutable time value of milliseconds plus the nanoseconds within the millisecond. Both parts
 * always have the same sign and the nanos lie between -999999 and 999999.
 */
final class NanoTime implements Comparable<NanoTime> {
    private static final int NANOS_PER_MILLI = 1000000;

    private final long millis;
    private final int nanos;

    NanoTime(long millis, int nanos) {
        this.millis = millis;
        this.nanos = nanos;
    }

    /** A normalized value: the nanos carried into the millis and both parts of the same sign. */
    private static NanoTime normalized(long millis, long nanos) {
        // Java's % keeps the sign of the dividend: 2500000 nanos add 2 ms and leave 500000 ns.
        millis += nanos / NANOS_PER_MILLI;
        nanos %= NANOS_PER_MILLI;
        // A part that disagrees in sign borrows from the other: 1 ms and -500000 ns become 0 ms
        // and 500000 ns. A zero part fits either sign.
        if (millis > 0 && nanos < 0) {
            millis--;
            nanos += NANOS_PER_MILLI;
        } else if (millis < 0 && nanos > 0) {
            millis++;
            nanos -= NANOS_PER_MILLI;
        }
        return new NanoTime(millis, (int) nanos);
    }

    long getMillis() {
        return millis;
    }

    int getNanos() {
        return nanos;
    }

    NanoTime plus(NanoTime other) {
        // The nanos are widened to long, so adding nanos of unnormalized values cannot overflow
        // int.
        return normalized(millis + other.millis, (long) nanos + other.nanos);
    }

    NanoTime minus(NanoTime other) {
        return normalized(millis - other.millis, (long) nanos - other.nanos);
    }

    /** The distance between both times, never negative. */
    NanoTime dist(NanoTime other) {
        NanoTime d = minus(other);
        // minus returns normalized parts of one sign, so negating both parts gives the distance.
        return d.millis < 0 || d.nanos < 0 ? new NanoTime(-d.millis, -d.nanos) : d;
    }

    public int compareTo(NanoTime o) {
        // The constructor accepts unnormalized parts, so 1 ms -1 ns and 0 ms 999999 ns compare
        // equal only after normalizing.
        NanoTime a = normalized(millis, nanos);
        NanoTime b = normalized(o.millis, o.nanos);
        if (a.millis != b.millis) {
            return a.millis < b.millis ? -1 : 1;
        }
        return a.nanos < b.nanos ? -1 : (a.nanos == b.nanos ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof NanoTime && compareTo((NanoTime) o) == 0;
    }

    public int hashCode() {
        // The hash is taken from the normalized form so that it matches equals.
        NanoTime n = normalized(millis, nanos);
        return (int) (n.millis ^ (n.millis >>> 32)) * 31 + n.nanos;
    }

    public String toString() {
        return millis + "ms " + nanos + "ns";
    }

    void serialize(ObjectOutputStream out) throws IOException {
        // The raw fields are written as they are, unnormalized, and deserialize reads them back in
        // the same order.
        out.writeLong(millis);
        out.writeInt(nanos);
    }

    static NanoTime deserialize(ObjectInputStream in) throws IOException {
        long millis = in.readLong();
        return new NanoTime(millis, in.readInt());
    }
}
