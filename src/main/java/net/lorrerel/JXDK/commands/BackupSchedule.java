package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.ToStringHelper;

/**
 * The AlienBrain system can create backups of the database on a regular
 * schedule. The {@link BackupSchedule} class stores information about the
 * currently defined schedule.
 */
public class BackupSchedule implements Cloneable {
    private static final int DEFAULT_MAX_HISTORY_SIZE = 20;

    private boolean onlyIfModifiedEnabled;
    private int maxHistorySize;
    private String customTargetPath;
    private DaySchedule days;
    private DaySchedule incrementalDays;
    private TimeSchedule completeBackupTimes;
    private TimeSchedule incementalBackupTimes;
    private BackupType incrementalType;

    /**
     * Create a schedule object with a default value. (Backup never occurs,
     * only-if-modified is enabled, the max history size is 20, and the target
     * directory is the default one.)
     */
    public BackupSchedule() {
        setDays(DaySchedule.never());
        setIncrementalDays(DaySchedule.never());
        // Defaults are 03:00 for complete backups and 02:00 for incremental backups, though
        // neither runs while its days are never().
        setTimes(TimeSchedule.onceADay(new TimeOfDay(3, 0)));
        setIncementalBackupTimes(TimeSchedule.onceADay(new TimeOfDay(2, 0)));
        setMaxHistorySize(DEFAULT_MAX_HISTORY_SIZE);
        setOnlyIfModifiedEnabled(true);
        setCustomTargetPath(null);
        setIncrementalType(BackupType.Incremental);
    }

    public void setTimes(TimeSchedule time) {
        if (time == null) {
            throw new NullPointerException("time");
        }
        this.completeBackupTimes = time;
    }

    public void setIncementalBackupTimes(TimeSchedule time) {
        if (time == null) {
            throw new NullPointerException("time");
        }
        this.incementalBackupTimes = time;
    }

    public TimeSchedule getTimes() {
        return completeBackupTimes;
    }

    public TimeSchedule getIncrementalBackkupTimes() {
        return incementalBackupTimes;
    }

    public void setDays(DaySchedule days) {
        if (days == null) {
            throw new NullPointerException("schedule");
        }
        this.days = days;
    }

    public DaySchedule getDays() {
        return days;
    }

    public void setIncrementalDays(DaySchedule incrementalDays) {
        if (incrementalDays == null) {
            throw new NullPointerException("incrementalDays");
        }
        this.incrementalDays = incrementalDays;
    }

    public DaySchedule getIncrementalDays() {
        return incrementalDays;
    }

    public void setIncrementalType(BackupType type) {
        if (type == null) {
            throw new NullPointerException("Backup Type");
        }
        // Incremental backups accept any type except Complete, including Differential and the
        // other types.
        if (type == BackupType.Complete) {
            throw new IllegalArgumentException("BackupType.Complete not supported by this method");
        }
        this.incrementalType = type;
    }

    public BackupType getIncrementalType() {
        return incrementalType;
    }

    /**
     * Set the custom target path for backups. If the path is <code>null</code>,
     * then the default target path will be used.
     *
     * @param path fully-qualified path on the server's filesystem.
     */
    public void setCustomTargetPath(String path) {
        this.customTargetPath = path;
    }

    /**
     * Gets the custom target path.
     *
     * @return the custom target path, or null if using the default path.
     */
    public String getCustomTargetPath() {
        return customTargetPath;
    }

    /**
     * Calculates the default target path for a project
     *
     * @param server the server running the project
     * @param project the project on the server
     * @return the "_Backup" folder next to the project's database file, with a trailing backslash
     */
    public static String getDefaultTargetPath( ServerNode server, ProjectNode project ) throws CommandFailedException {
        String dbFilePath = server.getProFilePath( project );
        // Like parseProjectName, this needs a backslash at index 2 or later, for example
        // "C:\\Db\\p.db" gives "C:\\Db\\_Backup\\".
        int projectFolderIndex = dbFilePath.lastIndexOf("\\");
        if (projectFolderIndex < 2) {
            throw new IllegalStateException("Cannot calculate the default backup path from the db file path: " + dbFilePath);
        }
        return dbFilePath.substring(0,projectFolderIndex+1) + "_Backup\\";
    }

    /**
     * Sets whether or not to perform backups only if a change to the database has occurred.
     *
     * @param onlyIfModifiedEnabled
     */
    public void setOnlyIfModifiedEnabled(boolean onlyIfModifiedEnabled) {
        this.onlyIfModifiedEnabled = onlyIfModifiedEnabled;
    }

    /**
     * Only perform backups if a change to the database has occurred.
     * @return true if backup will only occur if database modifications were made
     */
    public boolean isOnlyIfModifiedEnabled() {
        return onlyIfModifiedEnabled;
    }

    /**
     * Defines the maximum number of old backups that can be present before the
     * database will start to delete older backup records and files.
     *
     * @param maxHistorySize The maximum number of backup files to keep.
     * @throws IllegalArgumentException if maxHistorySize is less than 1.
     */
    public void setMaxHistorySize(int maxHistorySize) throws IllegalArgumentException {
        // Zero and negative values are rejected, so the history keeps at least one backup.
        if (maxHistorySize < 1) {
            throw new IllegalArgumentException("maxHistorySize must be greater than or equal to 1");
        }
        this.maxHistorySize = maxHistorySize;
    }

    /**
     * Gets the defined maximum number of backups.
     *
     * @return The maximum number of backups; always 1 or greater.
     */
    public int getMaxHistorySize() {
        return maxHistorySize;
    }

    public boolean isBackupEnabled() {
        // Backups are enabled by any day schedule other than DaySchedule.Never.
        return !(getDays() instanceof DaySchedule.Never);
    }

    public boolean isIncrementalBackupEnabled() {
        return !(getIncrementalDays() instanceof DaySchedule.Never);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BackupSchedule other = (BackupSchedule)obj;
        // The incremental backup times are not compared here, so two schedules that differ only in
        // those times are equal.
        return onlyIfModifiedEnabled == other.onlyIfModifiedEnabled
            && maxHistorySize == other.maxHistorySize
            && (customTargetPath == other.customTargetPath
            || (customTargetPath != null && customTargetPath.equals(other.customTargetPath)))
            && days.equals(other.days)
            && incrementalDays.equals(other.incrementalDays)
            && completeBackupTimes.equals(other.completeBackupTimes)
            && incrementalType == other.incrementalType;

    }

    @Override
    public int hashCode() {
        // Leaves out the incremental times and incremental type, which stays consistent with
        // equals because it uses only fields that equals compares.
        return (onlyIfModifiedEnabled ? 1 : 0) ^ maxHistorySize
            ^ (customTargetPath == null ? 0x11 : customTargetPath.hashCode())
            ^ days.hashCode() ^ incrementalDays.hashCode()
            ^ completeBackupTimes.hashCode();
    }

    @Override
    public Object clone() {
        // A shallow clone that shares the schedule objects; the setters replace those objects and
        // never change them in place.
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            //should never be reached
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
    }
}
