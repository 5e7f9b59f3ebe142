package net.lorrerel.JXDK.commands;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.common.ToStringHelper;

/**
 * One client connection to a project as the server reports it: the fields of a connection entry
 * ("key=value") are stored by key and read through the bean getters.
 */
public class ConnectionStatistics {
    /**
     * Field keys as the server names them. Fields under other keys are stored as well and show up
     * in toString.
     */
    static final String USER_NAME = "UserName";
    static final String MACHINE_NAME = "MachineName";
    /** Logon time in seconds since 1970. */
    static final String LOGON_TIME = "LogonTime";
    static final String LICENSE = "LicenseClass";

    private final String projectName;
    private final Map<String, String> values = new HashMap<String, String>();

    public ConnectionStatistics(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Stores one field of the connection entry; a later value for the same key replaces the first.
     */
    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getProjectName() {
        return projectName;
    }

    public String getUserName() {
        return values.get(USER_NAME);
    }

    public String getMachineName() {
        return values.get(MACHINE_NAME);
    }

    /**
     * @return the logon time, or null when the server gave none or no number
     */
    public Date getLogonTime() {
        // Seconds times 1000 gives the milliseconds Date expects. For example, "60" becomes 60000
        // ms after the epoch.
        String seconds = values.get(LOGON_TIME);
        try {
            // Surrounding blanks are trimmed. Text that is no number, or that exceeds the long
            // range, yields null.
            return seconds == null ? null : new Date(Long.parseLong(seconds.trim()) * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getLicense() {
        return values.get(LICENSE);
    }

    public String toString() {
        return new ToStringHelper(this).append("projectName", projectName).append(values).toString();
    }
}
