/*
 * Holds a read-only-style snapshot of database engine statistics: engine-wide counters and a start
 * time, plus one DatabaseEntry per database. Each DatabaseEntry carries page and cache counters, a
 * list of ScheduledDeletionEntry slots and a list of CommandEntry timing records. Data enters
 * through the constructors and setters, which copy incoming collections into containers each
 * object owns, and leaves through getters. The only logic is case-insensitive lookup of databases
 * by name, filtering command entries by opCode, and folding command entries into one summary entry
 * or one summed duration.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level statistics container; engine-wide counters live in plain fields, per-database data
 * lives in the databaseEntries map, which is only changed through setDatabaseEntries and
 * addDatabaseEntry.
 */
public class DatabaseStatistics {

    /**
     * Already lower case, so getInternalDatabaseEntry finds an entry whose name matches this in
     * any letter case.
     */
    public static final String INTERNAL_DATABASE_NAME = "_internaldata";

    private int objectsMax;
    private int pagesMax;

    private int mediaDeletesFailed;
    private int mediaDeletesSucceed;
    private int metadataDeletesFailed;
    private int metadataDeletesSucceed;

    private Date engineStartUpTime;

    /**
     * Keys are always the lower-cased entry name, never a caller's key; it is exposed only as an
     * unmodifiable view.
     */
    private Map<String, DatabaseEntry> databaseEntries = new HashMap<>();

    public DatabaseStatistics() {
    }

    /**
     * Entries go through setDatabaseEntries so they are re-keyed by name; a null map leaves the
     * map empty.
     */
    public DatabaseStatistics(int objectsMax, int pagesMax, int mediaDeletesFailed, int mediaDeletesSucceed, int metadataDeletesFailed, int metadataDeletesSucceed, Date engineStartUpTime, Map<String, DatabaseEntry> databaseEntries) {
        this.objectsMax = objectsMax;
        this.pagesMax = pagesMax;
        this.mediaDeletesFailed = mediaDeletesFailed;
        this.mediaDeletesSucceed = mediaDeletesSucceed;
        this.metadataDeletesFailed = metadataDeletesFailed;
        this.metadataDeletesSucceed = metadataDeletesSucceed;
        this.engineStartUpTime = engineStartUpTime;
        this.setDatabaseEntries(databaseEntries);
    }

    public int getObjectsMax() {
        return objectsMax;
    }

    public void setObjectsMax(int objectsMax) {
        this.objectsMax = objectsMax;
    }

    public int getPagesMax() {
        return pagesMax;
    }

    public void setPagesMax(int pagesMax) {
        this.pagesMax = pagesMax;
    }

    public int getMediaDeletesFailed() {
        return mediaDeletesFailed;
    }

    public void setMediaDeletesFailed(int mediaDeletesFailed) {
        this.mediaDeletesFailed = mediaDeletesFailed;
    }

    public int getMediaDeletesSucceed() {
        return mediaDeletesSucceed;
    }

    public void setMediaDeletesSucceed(int mediaDeletesSucceed) {
        this.mediaDeletesSucceed = mediaDeletesSucceed;
    }

    public int getMetadataDeletesFailed() {
        return metadataDeletesFailed;
    }

    public void setMetadataDeletesFailed(int metadataDeletesFailed) {
        this.metadataDeletesFailed = metadataDeletesFailed;
    }

    public int getMetadataDeletesSucceed() {
        return metadataDeletesSucceed;
    }

    public void setMetadataDeletesSucceed(int metadataDeletesSucceed) {
        this.metadataDeletesSucceed = metadataDeletesSucceed;
    }

    public Date getEngineStartUpTime() {
        return engineStartUpTime;
    }

    public void setEngineStartUpTime(Date engineStartUpTime) {
        this.engineStartUpTime = engineStartUpTime;
    }

    /**
     * Lower-cases the query to match the stored keys, so "Main" and "MAIN" both find an entry
     * named "main"; returns null when absent and throws NullPointerException for a null name.
     */
    public DatabaseEntry getDatabaseEntry(String name) {
        return databaseEntries.get(name.toLowerCase());
    }

    public DatabaseEntry getInternalDatabaseEntry() {
        return getDatabaseEntry(INTERNAL_DATABASE_NAME);
    }

    /**
     * The view reflects later adds and replacements, but put or remove on it throws
     * UnsupportedOperationException.
     */
    public Map<String, DatabaseEntry> getDatabaseEntries() {
        return Collections.unmodifiableMap(databaseEntries);
    }

    /**
     * A null argument is ignored and keeps the current entries; otherwise the map is emptied and
     * rebuilt from the values alone, so the argument's keys do not matter. Entries whose names
     * differ only in case, such as "Main" and "MAIN", collapse to the key "main", and the one
     * iterated last wins.
     */
    public void setDatabaseEntries(Map<String, DatabaseEntry> databaseEntries) {
        if (databaseEntries != null) {
            this.databaseEntries.clear();
            for (DatabaseEntry databaseEntry : databaseEntries.values()) {
                addDatabaseEntry(databaseEntry);
            }
        }
    }

    // Entries are keyed by lower-cased name so lookups are case-insensitive
    public void addDatabaseEntry(DatabaseEntry databaseEntry) {
        // A second entry with the same lower-cased name replaces the first; a null entry or an
        // entry with a null name throws NullPointerException.
        this.databaseEntries.put(databaseEntry.getName().toLowerCase(), databaseEntry);
    }

    /**
     * Statistics for one database; it owns its two lists and copies into them rather than keeping
     * a caller's list.
     */
    public static class DatabaseEntry {
        private String name;
        private int deltaInterval;
        private Date deltaTimestamp;
        private int objectsCached;
        private int pagesCached;
        private int pagesCreated;
        private int pagesCreatedDelta;
        private int pagesRead;
        private int pagesReadDelta;
        private int pagesWritten;
        private int pagesWrittenDelta;
        private int pagesTotal;

        /**
         * Initial capacities are only sizing hints; the lists grow as entries are added.
         */
        private List<ScheduledDeletionEntry> scheduledDeletionEntries = new ArrayList<>(2);
        private List<CommandEntry> commandEntries = new ArrayList<>(5);

        public DatabaseEntry() {
        }

        /**
         * The lists are copied through the setters, so later changes to the caller's lists do not
         * reach this entry; a null list makes addAll throw NullPointerException.
         */
        public DatabaseEntry(String name, int deltaInterval, Date deltaTimestamp, int objectsCached, int pagesCached, int pagesCreated, int pagesCreatedDelta, int pagesRead, int pagesReadDelta, int pagesWritten, int pagesWrittenDelta, int pagesTotal, List<ScheduledDeletionEntry> scheduledDeletionEntries, List<CommandEntry> commandEntries) {
            this.name = name;
            this.deltaInterval = deltaInterval;
            this.deltaTimestamp = deltaTimestamp;
            this.objectsCached = objectsCached;
            this.pagesCached = pagesCached;
            this.pagesCreated = pagesCreated;
            this.pagesCreatedDelta = pagesCreatedDelta;
            this.pagesRead = pagesRead;
            this.pagesReadDelta = pagesReadDelta;
            this.pagesWritten = pagesWritten;
            this.pagesWrittenDelta = pagesWrittenDelta;
            this.pagesTotal = pagesTotal;
            setScheduledDeletionEntries(scheduledDeletionEntries);
            setCommandEntries(commandEntries);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDeltaInterval() {
            return deltaInterval;
        }

        public void setDeltaInterval(int deltaInterval) {
            this.deltaInterval = deltaInterval;
        }

        public Date getDeltaTimestamp() {
            return deltaTimestamp;
        }

        public void setDeltaTimestamp(Date deltaTimestamp) {
            this.deltaTimestamp = deltaTimestamp;
        }

        public int getObjectsCached() {
            return objectsCached;
        }

        public void setObjectsCached(int objectsCached) {
            this.objectsCached = objectsCached;
        }

        public int getPagesCached() {
            return pagesCached;
        }

        public void setPagesCached(int pagesCached) {
            this.pagesCached = pagesCached;
        }

        public int getPagesCreated() {
            return pagesCreated;
        }

        public void setPagesCreated(int pagesCreated) {
            this.pagesCreated = pagesCreated;
        }

        public int getPagesCreatedDelta() {
            return pagesCreatedDelta;
        }

        public void setPagesCreatedDelta(int pagesCreatedDelta) {
            this.pagesCreatedDelta = pagesCreatedDelta;
        }

        public int getPagesRead() {
            return pagesRead;
        }

        public void setPagesRead(int pagesRead) {
            this.pagesRead = pagesRead;
        }

        public int getPagesReadDelta() {
            return pagesReadDelta;
        }

        public void setPagesReadDelta(int pagesReadDelta) {
            this.pagesReadDelta = pagesReadDelta;
        }

        public int getPagesWritten() {
            return pagesWritten;
        }

        public void setPagesWritten(int pagesWritten) {
            this.pagesWritten = pagesWritten;
        }

        public int getPagesWrittenDelta() {
            return pagesWrittenDelta;
        }

        public void setPagesWrittenDelta(int pagesWrittenDelta) {
            this.pagesWrittenDelta = pagesWrittenDelta;
        }

        public int getPagesTotal() {
            return pagesTotal;
        }

        public void setPagesTotal(int pagesTotal) {
            this.pagesTotal = pagesTotal;
        }

        /**
         * Returns the live owned list, so a caller's add or remove changes this entry, unlike the
         * read-only map view in the outer class.
         */
        public List<ScheduledDeletionEntry> getScheduledDeletionEntries() {
            return scheduledDeletionEntries;
        }

        /**
         * Valid indexes run from 0 to getScheduledDeletionEntryCount() - 1; anything else throws
         * IndexOutOfBoundsException.
         */
        public ScheduledDeletionEntry getScheduledDeletionEntry(int index) {
            return scheduledDeletionEntries.get(index);
        }

        /**
         * Clears before copying, so a null argument leaves the list empty when addAll throws
         * NullPointerException.
         */
        public void setScheduledDeletionEntries(List<ScheduledDeletionEntry> scheduledDeletionEntries) {
            this.scheduledDeletionEntries.clear();
            this.scheduledDeletionEntries.addAll(scheduledDeletionEntries);
        }

        public void addScheduledDeletionEntry(ScheduledDeletionEntry scheduledDeletionEntry) {
            scheduledDeletionEntries.add(scheduledDeletionEntry);
        }

        public int getScheduledDeletionEntryCount() {
            return scheduledDeletionEntries.size();
        }

        /**
         * Returns the live owned list; the same caution as for the scheduled deletion list
         * applies.
         */
        public List<CommandEntry> getCommandEntries() {
            return commandEntries;
        }

        /**
         * Replaces the contents in place, keeping the same list object that getCommandEntries may
         * have handed out earlier.
         */
        public void setCommandEntries(List<CommandEntry> commandEntries) {
            this.commandEntries.clear();
            this.commandEntries.addAll(commandEntries);
        }

        public void addCommandEntry(CommandEntry commandEntry) {
            commandEntries.add(commandEntry);
        }

        public int getCommandEntryCount() {
            return commandEntries.size();
        }

        public CommandEntry getCommandEntry(int index) {
            return commandEntries.get(index);
        }

        /**
         * Builds a new list on each call, keeping the original order; the argument must be
         * non-null, and entries whose opCode is null never match. For entries with opCodes A, B,
         * A, asking for "A" returns the first and third.
         */
        public List<CommandEntry> getCommandEntries(String opCode) {
            List<CommandEntry> entries = new ArrayList<>(10);
            for (CommandEntry entry : commandEntries) {
                if (opCode.equals(entry.getOpCode())) {
                    entries.add(entry);
                }
            }
            return entries;
        }

        /**
         * The lists print through their own toString, which in turn prints each nested entry's
         * toString.
         */
        @Override
        public String toString() {
            return "DatabaseEntry{" +
                    "name='" + name + '\'' +
                    ", deltaInterval=" + deltaInterval +
                    ", deltaTimestamp=" + deltaTimestamp +
                    ", objectsCached=" + objectsCached +
                    ", pagesCached=" + pagesCached +
                    ", pagesCreated=" + pagesCreated +
                    ", pagesCreatedDelta=" + pagesCreatedDelta +
                    ", pagesRead=" + pagesRead +
                    ", pagesReadDelta=" + pagesReadDelta +
                    ", pagesWritten=" + pagesWritten +
                    ", pagesWrittenDelta=" + pagesWrittenDelta +
                    ", pagesTotal=" + pagesTotal +
                    ", scheduledDeletionEntries=" + scheduledDeletionEntries +
                    ", commandEntries=" + commandEntries +
                    '}';
        }
    }

    /**
     * Counters for one scheduled deletion slot bounded by slotStartTime and slotEndTime; no logic
     * ties the counters together.
     */
    public static class ScheduledDeletionEntry {

        private Date slotStartTime;
        private Date slotEndTime;

        private int processed;
        private int deleted;
        private int movedToKept;
        private int movedToFailed;

        private int deletedMediaCount;
        private int deletedMediaSize;

        public ScheduledDeletionEntry() {
        }

        public ScheduledDeletionEntry(Date slotStartTime, Date slotEndTime, int processed, int deleted, int movedToKept, int movedToFailed, int deletedMediaCount, int deletedMediaSize) {
            this.slotStartTime = slotStartTime;
            this.slotEndTime = slotEndTime;
            this.processed = processed;
            this.deleted = deleted;
            this.movedToKept = movedToKept;
            this.movedToFailed = movedToFailed;
            this.deletedMediaCount = deletedMediaCount;
            this.deletedMediaSize = deletedMediaSize;
        }

        public Date getSlotStartTime() {
            return slotStartTime;
        }

        public void setSlotStartTime(Date slotStartTime) {
            this.slotStartTime = slotStartTime;
        }

        public Date getSlotEndTime() {
            return slotEndTime;
        }

        public void setSlotEndTime(Date slotEndTime) {
            this.slotEndTime = slotEndTime;
        }

        public int getProcessed() {
            return processed;
        }

        public void setProcessed(int processed) {
            this.processed = processed;
        }

        public int getDeleted() {
            return deleted;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public int getMovedToKept() {
            return movedToKept;
        }

        public void setMovedToKept(int movedToKept) {
            this.movedToKept = movedToKept;
        }

        public int getMovedToFailed() {
            return movedToFailed;
        }

        public void setMovedToFailed(int movedToFailed) {
            this.movedToFailed = movedToFailed;
        }

        public int getDeletedMediaCount() {
            return deletedMediaCount;
        }

        public void setDeletedMediaCount(int deletedMediaCount) {
            this.deletedMediaCount = deletedMediaCount;
        }

        public int getDeletedMediaSize() {
            return deletedMediaSize;
        }

        public void setDeletedMediaSize(int deletedMediaSize) {
            this.deletedMediaSize = deletedMediaSize;
        }

        @Override
        public String toString() {
            return "ScheduledDeletionEntry{" +
                    "slotStartTime=" + slotStartTime +
                    ", slotEndTime=" + slotEndTime +
                    ", processed=" + processed +
                    ", deleted=" + deleted +
                    ", movedToKept=" + movedToKept +
                    ", movedToFailed=" + movedToFailed +
                    ", deletedMediaCount=" + deletedMediaCount +
                    ", deletedMediaSize=" + deletedMediaSize +
                    '}';
        }
    }

    /**
     * Timing and result counters for commands over the interval from..to; the max fields keep
     * peaks while the plain fields keep sums.
     */
    public static class CommandEntry {

        private String opCode;

        private Date from;
        private Date to;

        private int count;
        private int resultCount;
        private int maxResultCount;
        private int pureTime;
        private int maxPureTime;
        private int totalTime;
        private int maxTotalTime;

        public CommandEntry() {
        }

        public CommandEntry(String opCode, Date from, Date to, int count, int resultCount, int maxResultCount, int pureTime, int maxPureTime, int totalTime, int maxTotalTime) {
            this.opCode = opCode;
            this.from = from;
            this.to = to;
            this.count = count;
            this.resultCount = resultCount;
            this.maxResultCount = maxResultCount;
            this.pureTime = pureTime;
            this.maxPureTime = maxPureTime;
            this.totalTime = totalTime;
            this.maxTotalTime = maxTotalTime;
        }

        public String getOpCode() {
            return opCode;
        }

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }

        public Date getFrom() {
            return from;
        }

        public void setFrom(Date from) {
            this.from = from;
        }

        public Date getTo() {
            return to;
        }

        public void setTo(Date to) {
            this.to = to;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getResultCount() {
            return resultCount;
        }

        public void setResultCount(int resultCount) {
            this.resultCount = resultCount;
        }

        public int getMaxResultCount() {
            return maxResultCount;
        }

        public void setMaxResultCount(int maxResultCount) {
            this.maxResultCount = maxResultCount;
        }

        public int getPureTime() {
            return pureTime;
        }

        public void setPureTime(int pureTime) {
            this.pureTime = pureTime;
        }

        public int getMaxPureTime() {
            return maxPureTime;
        }

        public void setMaxPureTime(int maxPureTime) {
            this.maxPureTime = maxPureTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public int getMaxTotalTime() {
            return maxTotalTime;
        }

        public void setMaxTotalTime(int maxTotalTime) {
            this.maxTotalTime = maxTotalTime;
        }

        /**
         * Adds up each entry's to minus from in milliseconds, as Date.getTime gives milliseconds.
         * Entries spanning 10:00 to 10:05 and 10:03 to 10:10 give 300000 + 420000 = 720000, so
         * overlap is counted twice, unlike getAggregatedEntry whose span would be 10:00 to 10:10.
         * An empty collection gives 0; a null from or to throws NullPointerException.
         */
        public static long getAggregatedDuration(Collection<CommandEntry> entries) {
            long totalDuration = 0;
            for (CommandEntry entry : entries) {
                long duration = entry.getTo().getTime() - entry.getFrom().getTime();
                totalDuration += duration;
            }
            return totalDuration;
        }

        /**
         * Folds entries into one new entry: count, resultCount, pureTime and totalTime are summed,
         * the max fields take the largest value, from is the earliest and to the latest non-null
         * date. An empty collection returns a fresh entry with null opCode and dates and all
         * counters 0. The inputs are not modified.
         */
        public static CommandEntry getAggregatedEntry(Collection<CommandEntry> entries) {
            CommandEntry aggregatedEntry = new CommandEntry();
            // Needed because a cleared opCode is null again, and without this flag the null check
            // below would adopt the next entry's opCode.
            boolean opCodeMixed = false;
            for (CommandEntry entry : entries) {
                // opCode is kept only while all aggregated entries share it
                if (aggregatedEntry.getOpCode() == null) {
                    // Before any mismatch, null just means nothing adopted yet, so an entry with a
                    // null opCode leaves it unset and a later non-null one is adopted: null, B
                    // ends as B.
                    if (!opCodeMixed) {
                        aggregatedEntry.setOpCode(entry.getOpCode());
                    }
                } else {
                    // A null opCode in a later entry also counts as a mismatch. Once cleared to
                    // null after a mismatch, it stays null: A, B, B ends as null.
                    if (!aggregatedEntry.getOpCode().equals(entry.getOpCode())) {
                        aggregatedEntry.setOpCode(null);
                        opCodeMixed = true;
                    }
                }
                // The first non-null from is taken; after that an entry with a null from is
                // skipped and an earlier date replaces the current one.
                if (aggregatedEntry.getFrom() == null) {
                    aggregatedEntry.setFrom(entry.getFrom());
                } else {
                    if (entry.getFrom() != null) {
                        if (entry.getFrom().before(aggregatedEntry.getFrom())) {
                            aggregatedEntry.setFrom(entry.getFrom());
                        }
                    }
                }
                // Mirrors the from handling, keeping the latest non-null to date.
                if (aggregatedEntry.getTo() == null) {
                    aggregatedEntry.setTo(entry.getTo());
                } else {
                    if (entry.getTo() != null) {
                        if (entry.getTo().after(aggregatedEntry.getTo())) {
                            aggregatedEntry.setTo(entry.getTo());
                        }
                    }
                }
                // The sums are int additions and wrap around on overflow; for counts 3 and 4 the
                // result is 7.
                aggregatedEntry.setCount(aggregatedEntry.getCount() + entry.getCount());
                aggregatedEntry.setResultCount(aggregatedEntry.getResultCount() + entry.getResultCount());
                // Maxima start from 0 in the fresh entry, so maxResultCount values 10 and 6 give
                // 10, and all-negative inputs would still give 0.
                aggregatedEntry.setMaxResultCount(Math.max(aggregatedEntry.getMaxResultCount(), entry.getMaxResultCount()));
                // pureTime and totalTime are summed across entries, while their max fields below
                // keep the single largest value.
                aggregatedEntry.setPureTime(aggregatedEntry.getPureTime() + entry.getPureTime());
                aggregatedEntry.setMaxPureTime(Math.max(aggregatedEntry.getMaxPureTime(), entry.getMaxPureTime()));
                aggregatedEntry.setTotalTime(aggregatedEntry.getTotalTime() + entry.getTotalTime());
                aggregatedEntry.setMaxTotalTime(Math.max(aggregatedEntry.getMaxTotalTime(), entry.getMaxTotalTime()));
            }
            return aggregatedEntry;
        }

        @Override
        public String toString() {
            return "CommandEntry{" +
                    "opCode='" + opCode + '\'' +
                    ", from=" + from +
                    ", to=" + to +
                    ", count=" + count +
                    ", resultCount=" + resultCount +
                    ", maxResultCount=" + maxResultCount +
                    ", pureTime=" + pureTime +
                    ", maxPureTime=" + maxPureTime +
                    ", totalTime=" + totalTime +
                    ", maxTotalTime=" + maxTotalTime +
                    '}';
        }
    }

}
