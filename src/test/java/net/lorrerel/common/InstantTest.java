/*
 * Checks that instant arithmetic carries and borrows between milliseconds and a nanosecond part
 * kept below one millisecond, and that the duration between two instants is the same in either
 * direction.
 */
package net.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstantTest {
    @Test
    public void arithmeticCarriesNanosIntoMillis() {
        Instant start = Instant.valueOf(1000, 900000);
        // 900000 + 200000 ns is 1100000 ns, so one millisecond carries over, giving 1001 ms and
        // 100000 ns.
        Instant end = start.add(Duration.valueOf(0, 200000));
        assertEquals(1001, end.getMillis());
        assertEquals(100000, end.getNanos());
        // 1001 ms 100000 ns minus 1 ms 500000 ns borrows a millisecond, giving 999 ms and 600000
        // ns.
        Instant back = end.subtract(Duration.valueOf(1, 500000));
        assertEquals(999, back.getMillis());
        assertEquals(600000, back.getNanos());
        // the duration is the same whichever end it is measured from
        assertEquals(Duration.valueOf(0, 200000), start.duration(end));
        assertEquals(Duration.valueOf(0, 200000), end.duration(start));
        assertTrue(start.before(end));
        // Below the epoch, the result is expected to equal an instant built with both parts
        // negative.
        assertEquals(Instant.valueOf(-1, -500000), Instant.EPOCH.subtract(Duration.valueOf(1, 500000)));
    }
}
