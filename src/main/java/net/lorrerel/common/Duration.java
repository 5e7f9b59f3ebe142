/*
 * Immutable, non-negative time span held as a NanoTime with a millisecond part and a nanosecond
 * part. Instances come from the valueOf factories, which return the shared ZERO for 0 ms and 0 ns,
 * or from createDuration between two Instants. Every constructor path ends in validateObjectState.
 * Equality, ordering and hashing all delegate to the wrapped NanoTime. Because that field is
 * transient, custom writeObject and readObject methods carry it and recheck the invariants on
 * read.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Abstraction of duration.
 * </p>
 * 
 */
public class Duration implements Comparable<Duration>, Serializable {
	private static final long serialVersionUID = 2785202297311604886L;

	/** Zero duration */
	public static final Duration ZERO = new Duration(0, 0);

	/** 1 second */
	public static final Duration SECOND = new Duration(1000, 0);

	/** 1 minute */
	public static final Duration MINUTE = new Duration(60 * SECOND.getMillis(),
			0);

	/** 1 hour */
	public static final Duration HOUR = new Duration(60 * MINUTE.getMillis(), 0);

	/** 1 day */
	public static final Duration DAY = new Duration(24 * HOUR.getMillis(), 0);

	/** 1 year (365 days) */
	public static final Duration YEAR = new Duration(365 * DAY.getMillis(), 0);

	/** 10 years (10 * 365 days) */
	public static final Duration DECADE = new Duration(10 * YEAR.getMillis(), 0);

	/** 100 years (100 * 365 days) */
	public static final Duration CENTURY = new Duration(100 * YEAR.getMillis(),
			0);

	/** 1000 years (1000 * 365 days) */
	public static final Duration MILLENNIUM = new Duration(
			1000 * YEAR.getMillis(), 0);

	/** Time difference */
	private transient NanoTime duration;

	/** Constructor. */
	private Duration(long millis, int nanos) {
		this(new NanoTime(millis, nanos));
	}

	/** Constructor. */
	private Duration(NanoTime duration) {
		if (duration == null)
			throw new NullPointerException("duration");

		this.duration = duration;

		// Runs after the field is set, so a bad millis or nanos value throws
		// IllegalArgumentException before the object can be used.
		validateObjectState();
	}

	/** Verify invariants. */
	private void validateObjectState() {
		if (this.duration.getMillis() < 0)
			throw new IllegalArgumentException("millis < 0: "
					+ this.duration.getMillis());
		// The nanosecond part must lie in 0..999999, since one million nanoseconds already make a
		// millisecond.
		if (this.duration.getNanos() < 0
				|| this.duration.getNanos() >= 1000000)
			throw new IllegalArgumentException(
					"nanos < 0 || manos >= MAX_NANOS: "
							+ this.duration.getNanos());
	}

	/** Getter. */
	NanoTime getNanoTime() {
		return this.duration;
	}

	/** Factory method. */
	static Duration createDuration(final Instant start, final Instant end) {
		// Equal instants short-circuit to the shared ZERO instead of building a new object.
		if (start.equals(end))
			return Duration.ZERO;
		else
			return new Duration(start.getNanoTime().dist(end.getNanoTime()));
	}

	/** Factory method. */
	public static Duration valueOf(long millis) {
		return valueOf(millis, 0);
	}

	/** Factory method. */
	public static Duration valueOf(long millis, int nanos) {
		if (millis == 0 && nanos == 0)
			return ZERO;

		return new Duration(millis, nanos);
	}

	/** Get millis part. */
	public long getMillis() {
		return this.duration.getMillis();
	}

	/** Get nanos part. */
	public int getNanos() {
		return this.duration.getNanos();
	}

	/** Get string representation. */
	@Override
	public String toString() {
		return new ToStringHelper(this).append("millis", this.getMillis())
				.append("nanos", this.getNanos()).toString();
	}

	/** Test for equality. */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;

		// The exact class match means an instance of any subclass is never equal to a Duration.
		if (o.getClass() == Duration.class) {
			return this.compareTo((Duration) o) == 0;
		}

		return false;
	}

	/** Hashcode. */
	@Override
	public int hashCode() {
		return this.duration.hashCode();
	}

	/** Comparable tests. */
	public int compareTo(Duration o) {
		return this.duration.compareTo(o.duration);
	}

	/** Object serialization. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Writes the transient NanoTime after the default fields, and readObject must read them
		// back in this same order.
		this.duration.serialize(out);
	}

	/** Object serialization. */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		this.duration = NanoTime.deserialize(in);
		try {
			// Deserialized data bypasses the constructor, so the invariants are checked again
			// here. A violation is reported as InvalidObjectException, with the original exception
			// as its cause.
			this.validateObjectState();
		} catch (RuntimeException e) {
			InvalidObjectException ioe = new InvalidObjectException(
					e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}
}
