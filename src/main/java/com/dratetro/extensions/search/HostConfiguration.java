/*
 * Keeps the settings in a private map that only this class changes. Each factory creates or copies
 * its own map, and toMap hands out a copy, so maps passed in or out stay detached from the
 * instance. A null map given to fromMap throws NullPointerException.
 */
package com.dratetro.extensions.search;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of a remote search host as key/value strings: host name, nick name and whatever a
 * search plugin stores. Stored in the remote host file via {@link #toMap()} / {@link #fromMap(Map)}.
 */
public final class HostConfiguration {

    private static final String HOST_NAME = "hostName";
    private static final String NICK_NAME = "nickName";

    private final Map<String, String> values;

    public static HostConfiguration create() {
        return new HostConfiguration(new HashMap<String, String>());
    }

    public static HostConfiguration create(String hostName, String nickName) {
        HostConfiguration configuration = create();
        configuration.setHostName(hostName);
        configuration.setNickName(nickName);
        return configuration;
    }

    public static HostConfiguration fromMap(Map<String, String> map) {
        return new HostConfiguration(new HashMap<String, String>(map));
    }

    private HostConfiguration(Map<String, String> values) {
        this.values = values;
    }

    /**
     * A null value removes the key rather than storing null, so the key is absent afterwards, just
     * as if it had never been set.
     */
    private void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getHostName() {
        return values.get(HOST_NAME);
    }

    public void setHostName(String hostName) {
        set(HOST_NAME, hostName);
    }

    public String getNickName() {
        return values.get(NICK_NAME);
    }

    public void setNickName(String nickName) {
        set(NICK_NAME, nickName);
    }

    public Map<String, String> toMap() {
        return new HashMap<String, String>(values);
    }

    /**
     * Goes through fromMap, which copies the values, so later changes to the copy do not reach
     * this instance.
     */
    public HostConfiguration copy() {
        return fromMap(values);
    }

    public void clear() {
        values.clear();
    }

    /**
     * Prints the map, e.g. HostConfiguration{hostName=a} when only the host name "a" is set;
     * HashMap gives no fixed key order.
     */
    public String toString() {
        return "HostConfiguration" + values;
    }
}
