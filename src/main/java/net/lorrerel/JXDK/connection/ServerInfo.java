/*
 * Immutable value that pairs a server's capability set with its version, and renders both through
 * ToStringHelper in toString.
 */
package net.lorrerel.JXDK.connection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.Version;

public class ServerInfo {
    private final Set<CapabilityType> capabilities;
    private final Version version;

    public ServerInfo(Set<CapabilityType> capabilities, Version version) {
        // Copies the caller's set before wrapping it read-only, so later changes to that set never
        // show through getCapabilities. A null set throws NullPointerException from the HashSet
        // constructor.
        this.capabilities = Collections.unmodifiableSet(new HashSet<CapabilityType>(capabilities));
        this.version = version;
    }

    public Set<CapabilityType> getCapabilities() {
        return this.capabilities;
    }

    public Version getVersion() {
        return this.version;
    }

    public String toString() {
        return new ToStringHelper(this).append("version", getVersion()).append("capabilties", getCapabilities()).toString();
    }
}
