package net.lorrerel.common;

import java.util.Map;

/**
 * <p>
 * A map that expires entries after a user-defined time interval.
 * </p>
 * 
 * @param <S>
 *            key type
 * @param <T>
 *            value type
 */
public final class ExpiryMap<S, T> {
	/** Inner data store. */
	private final Map<S, Entry<T>> inne;

	/** Time to live in milliseconds. */
	private final long timeout;

	/** Constructor. */
	@SuppressWarnings("unchecked")
	public ExpiryMap(long timeout, Map inne) {
		// The given map is used directly, not copied; its key and value types are unchecked.
		if (inne == null) {
			throw new NullPointerException();
		}

		this.inne = inne;
		this.timeout = timeout;
	}

	/** Put method. */
	public T put(S s, T t) {
		// Returns the previous value only if it has not expired; the new entry gets a fresh
		// timestamp.
		T t1 = this.get(s, Instant.now());
		this.inne.put(s, new Entry<T>(t));
		return t1;
	}

	/** Get method. */
	public T get(S s) {
		return this.get(s, Instant.now());
	}

	/** Remove method. */
	public T remove(S s) {
		T t = this.get(s, Instant.now());
		this.inne.remove(s);
		return t;
	}

	/** Get method with current time. */
	T get(S s, Instant now) {
		Entry<T> w = this.inne.get(s);
		if (w == null) {
			return null;
		} else if (this.timeout < 0) {
			return w.getValue();
		} else {
			long diff = now.getMillis() - w.getTime().getMillis();
			// An entry expires once its age reaches the timeout, so a timeout of 0 makes every
			// read miss; expired entries are removed on read.
			if (diff >= this.timeout) {
				this.inne.remove(s);
				return null;
			} else {
				return w.getValue();
			}
		}
	}

	/** Stored value. */
	private static class Entry<T> {
		public Entry(T v) {
			this.v = v;
			this.t = Instant.now();
		}

		private final T v;
		private final Instant t;

		public T getValue() {
			return this.v;
		}

		public Instant getTime() {
			return this.t;
		}
	}
}
