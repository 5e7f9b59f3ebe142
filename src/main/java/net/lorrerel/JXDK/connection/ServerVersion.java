/*
 * Static helper that turns a server version string into a Version, after removing a trailing
 * "(Debug)" marker.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.common.Version;

import org.jetbrains.annotations.NonNls;

public class ServerVersion {
    @NonNls
    private static final String DEBUG = "(Debug)";

    private ServerVersion() {
    }

    public static Version parseServerVersion(@NonNls String version) {
        return new Version(trimDebug(version));
    }

    private static String trimDebug(@NonNls String version) {
        if (version == null) {
            throw new NullPointerException("version");
        }
        // For example, "5.1 (Debug)" loses the suffix and then the trailing space, giving "5.1". A
        // string without the suffix is passed on untrimmed.
        if (version.endsWith("(Debug)")) {
            return version.substring(0, version.length() - "(Debug)".length()).trim();
        }
        return version;
    }
}
