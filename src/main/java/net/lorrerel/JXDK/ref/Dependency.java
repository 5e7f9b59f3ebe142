/*
 * Immutable value describing an edge to a target node, identified by an ObjectMoniker, with a
 * non-empty usage string, a DependencyType and a payload string. The constructor rejects missing
 * parts up front, so the getters, equals and hashCode can dereference every field without null
 * checks. createReverse builds the opposite edge from a given source by asking the type for its
 * reverse, keeping usage and payload unchanged.
 */
package net.lorrerel.JXDK.ref;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * An immutable representation of a Dependency
 *
 */
public class Dependency {
    private final ObjectMoniker target;
    private final String usage;
    private final DependencyType type;
    private final String payload;

    public Dependency(ObjectMoniker target, @NonNls String usage, DependencyType type) {
        // Payload defaults to the empty string, so a three-argument dependency equals a
        // four-argument one built with "".
        this(target, usage, type, "");
    }

    public Dependency(ObjectMoniker target, @NonNls String usage, DependencyType type, @NonNls String payload) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        if (usage == null) {
            throw new NullPointerException("usage");
        }
        if (usage.length() == 0) {
            throw new IllegalArgumentException("usage is empty");
        }
        if (payload == null) {
            throw new NullPointerException("payload");
        }

        this.target = target;
        this.usage = usage;
        this.type = type;
        this.payload = payload;
    }

    /**
     * Creates a reverse dependency of this dependency.
     *
     * @param source The node which becomes the target of the reverse dependency.
     */
    public Dependency createReverse(ObjectMoniker source) {
        // Only forward and backward links have a reverse; for link or attachment, getReverseType
        // throws IllegalStateException, so check isBidirectional before calling this.
        DependencyType type = getType().getReverseType();
        return new Dependency(source, getUsage(), type, getPayload());
    }

    public ObjectMoniker getTargetMoniker() {
        return target;
    }

    public String getUsage() {
        return usage;
    }

    public DependencyType getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isBidirectional() {
        return getType().isBidirectional();
    }

    public int hashCode() {
        // XOR of the four field hashes, consistent with equals because all four fields are
        // compared there.
        return target.hashCode() ^ usage.hashCode() ^ type.hashCode() ^ payload.hashCode();
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        // Exact class comparison, so an instance of any subclass is never equal to a Dependency.
        if (other.getClass() == Dependency.class) {
            Dependency o = (Dependency) other;
            return o.target.equals(target) &&
                   o.usage.equals(usage) &&
                   o.type.equals(type) &&
                   o.payload.equals(payload);
        } else {
            return false;
        }
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("target", target)
                .append("usage", usage)
                .append("type", type)
                .append("payload", payload)
                .toString();
    }

}
