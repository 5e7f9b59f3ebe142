package net.lorrerel.JXDK.commands.backup;

import java.util.Date;

import net.lorrerel.JXDK.commands.BackupType;
import net.lorrerel.common.Duration;
import net.lorrerel.common.ToStringHelper;

/**
 * One backup of a project as the server's backup history lists it.
 */
public final class BackupHistoryItem {
    /**
     * Fields are fixed at construction.
     */
    private final String name;
    private final BackupType type;
    private final Date startTimeLocal;
    private final Duration duration;
    private final int result;
    private final int failureCount;

    /**
     * No null checks: parse passes null for a missing name, type, start time or duration.
     */
    public BackupHistoryItem(String name, BackupType type, Date startTimeLocal, Duration duration, int result, int failureCount) {
        this.name = name;
        this.type = type;
        this.startTimeLocal = startTimeLocal;
        this.duration = duration;
        this.result = result;
        this.failureCount = failureCount;
    }

    /** @return the name of the backup */
    public String getName() {
        return name;
    }

    public BackupType getType() {
        return type;
    }

    /** @return when the backup started, null if unknown */
    public Date getStartTimeLocal() {
        return startTimeLocal;
    }

    /** @return how long the backup took, null if unknown */
    public Duration getDuration() {
        return duration;
    }

    /** @return the server's result code, 0 for success */
    public int getResult() {
        return result;
    }

    /** @return how many backups in a row failed up to this one */
    public int getFailureCount() {
        return failureCount;
    }

    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
