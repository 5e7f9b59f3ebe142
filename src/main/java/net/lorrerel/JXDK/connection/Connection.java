/*
 * Declares the lifecycle of a connection (open, query status, close), together with listener
 * registration and access to its TypeConverter.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.events.ConnectionListener;

public interface Connection {
    void open() throws CommandFailedException;

    Status getStatus();

    void close() throws CommandFailedException;

    boolean isSecure();

    void addConnectionListener(ConnectionListener eventListener);

    void removeConnectionListener(ConnectionListener eventListener);

    TypeConverter getTypeConverter();

    /**
     * Type-safe enumeration of connection states. The private constructor limits instances to the
     * three constants below, so states can be compared with ==, and toString gives their names.
     */
    static class Status {
        private final String name;
        private Status(String name) {
            this.name = name;
        }
        public static final Status DISCONNECTED = new Status("DISCONNECTED");
        public static final Status CONNECTED = new Status("CONNECTED");
        public static final Status RECONNECTING = new Status("RECONNECTING");

        public String toString() {
            return name;
        }
    }
}
