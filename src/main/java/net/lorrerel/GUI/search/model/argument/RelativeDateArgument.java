/*
 * A search argument holding a millisecond offset from the current time. Every getter and
 * createArgument reads the clock again, so the time it resolves to moves forward with each call.
 * Equality and hashing depend only on the offset.
 */
package net.lorrerel.GUI.search.model.argument;

import java.io.Serializable;
import java.util.Date;

import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

public class RelativeDateArgument implements ProxyArgument, Serializable {
    private static final long serialVersionUID = -3217074296767305393L;

    private long offset;

    public RelativeDateArgument(long offset) {
        super();
        this.offset = offset;
    }

    public long getOffset() {
        return this.offset;
    }

    /**
     * Adds the offset to the clock. For example, an offset of -86400000 gives the instant 24 hours
     * before the call.
     */
    private long calcRelativeTime() {
        return System.currentTimeMillis() + this.getOffset();
    }

    public long getTimeLong() {
        return this.getTimeInstant().getMillis();
    }

    public Instant getTimeInstant() {
        return Instant.valueOf(this.calcRelativeTime());
    }

    public Date getTime() {
        return new Date(this.calcRelativeTime());
    }

    @Override
    public String toString() {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("offset", this.offset);
        return helper.toString();
    }

    /**
     * The converter formats the resulting Instant as a date string.
     */
    @Override
    public Serializable createArgument() {
        return this.getTimeInstant();
    }

    /**
     * Equality is by offset only, not by resolved time. hashCode is also derived from the offset
     * only, so equal instances have equal hashes.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof RelativeDateArgument) {
            final RelativeDateArgument time = (RelativeDateArgument) obj;
            return time.offset == this.offset;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the long offset into an int, the usual long hashing.
        return (int) (this.offset ^ (this.offset >>> 32));
    }

}
