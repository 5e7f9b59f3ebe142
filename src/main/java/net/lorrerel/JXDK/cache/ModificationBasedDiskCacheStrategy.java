/*
 * Manages a directory of cache files and uses each file's modification time as its age. Touching a
 * file stamps it with the current time, and marking it dirty moves that time a few seconds into
 * the past. cleanUp snapshots every file that matches the filter. When any entry is older than
 * AGE_LIMIT or the total size exceeds maxSize, it deletes files oldest first until neither
 * condition holds for the next entry. CacheInfo collects sizes and ages against one fixed clock
 * reading, and CacheEntry orders itself by descending age so that sorting puts the oldest file
 * first.
 */
package net.lorrerel.JXDK.cache;

import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

final class ModificationBasedDiskCacheStrategy implements DiskCacheStrategy {
  private static final Logger
  LOG=
  Logger.getLogger(ModificationBasedDiskCacheStrategy.class.getName());
  private static final long DEFAULT_AGE_LIMIT = 432000000L;
  /**
   * Read once at class load. The configured value is in milliseconds and falls back to
   * DEFAULT_AGE_LIMIT when the key is absent.
   */
  static final long AGE_LIMIT = Configuration.getInstance().getLong
      ("ModificationBasedDiskCacheStrategy.AgeLimit.milliseconds",
          DEFAULT_AGE_LIMIT);

  private final FilenameFilter filter;
  private final PlatformFile cacheDir;
  private final long maxSize;

  ModificationBasedDiskCacheStrategy(FilenameFilter filter, PlatformFile
      cacheDir, long maxSize) {
    if(filter == null) throw new NullPointerException("filter");
    if(cacheDir == null) throw new NullPointerException("cacheDir");
    // maxSize must be positive. It is compared against the summed file lengths, which are reported
    // in megabytes after division by 1024*1024.
    if(maxSize <= 0) throw new IllegalArgumentException("maxSize <=0: " +
        maxSize);
    this.filter = filter;
    this.cacheDir = cacheDir;
    this.maxSize = maxSize;
  }

  public PlatformFile getCacheDir() {
    return cacheDir;
  }

  public void dispose() {
     // Nothing to do.
  }

  public String keyToFileName(String key) throws IOException {
    return LegacyDiskCacheStrategy.keyToMD5(key);
  }

  public void markDirty(final PlatformFile file) {
    final long millis = 4000L;
    try {
      // Backdating by 4000 ms makes isUpdatToDate return false for data whose modification time
      // falls after the new file time, such as data changed within the last four seconds. A
      // failure to set the time is only logged.
      final Date older = Instant.now()
          .subtract(Duration.valueOf(4000L))
          .toDate();
      file.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME,
          older);
    }
    catch (IOException e) {
      LOG.log(Level.FINER,"Cannot update modification time. File: "+file.getPath(),e);
    }
  }

  public void notifyTouched(final PlatformFile cacheFile) {
    try {
      // Stamping the current time makes the file the youngest entry, so cleanUp deletes it last.
      cacheFile.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME,
          new Date());
    }
    catch (IOException e) {
      LOG.log(Level.FINER,"Cannot update modification time. File: "+cacheFile.getPath(),e);
    }
  }

  public void cleanUp() throws IOException {
    final CacheInfo cacheInfo = getCacheInfo();
    // Nothing is deleted when no file is over age and the total is at most maxSize.
    if(cacheInfo.hasOverAgeEntries() || cacheInfo.getTotalUsed() > maxSize) {
      long usage = cacheInfo.getTotalUsed();

      for(final CacheEntry entry : cacheInfo.getEntries()) {
        if(Thread.currentThread().isInterrupted()) {
          LOG.finest("Cleanup thread was interrupted.");
          break;
        }

        try {
          // Entries arrive oldest first, so once one is under age and usage is below maxSize,
          // every remaining entry is also under age. Example: with maxSize 100, lengths 50, 40, 30
          // oldest first and none over age, the 50 is deleted, usage drops from 120 to 70, and the
          // loop stops at the 40.
          if(!entry.isOverAge() && usage < maxSize) {
            break;
          }
          else {
            entry.getFile().deleteFile();
            usage -= entry.getLength();
          }
        }
        catch (IOException ex) {
          // A file that cannot be deleted keeps its length in usage, so later entries are
          // considered in its place.
          LOG.log(Level.FINER,"Not able to delete file: "+entry.getFile().getPath(),ex);
          continue;
        }
      }

      final double oneMB = (1024*1024);

      // Freed space is the snapshot total minus the remaining usage, rounded to whole megabytes
      // for the log only.
      final long freedInMB = Math.round((cacheInfo.getTotalUsed() - usage) / oneMB);
      final long usedInMB = Math.round(usage / oneMB);

      LOG.finest("DiskCache cleanup. Freed: " + freedInMB + " MB. Used: " +
          usedInMB + " MB");
    }
  }

  public void clear() {
    final PlatformFile[] files = getCacheDir().listPlatformFiles(filter);
    for (final PlatformFile file : files) {
      try {
        file.deleteFile();
      }
      catch (IOException e) {
      }
    }
  }

  public boolean isUpdatToDate(final Date diskModTime, final Date dataModTime) {
    // Up to date when the platform treats the two times as equal or the data was modified before
    // the file.
    return PlatformManager.isEqualFileTime(diskModTime, dataModTime) ||
            dataModTime.before(diskModTime);
  }

  private CacheInfo getCacheInfo() {
    final PlatformFile[] files = getFileList();
    CacheInfo info = new CacheInfo(files.length);
    for(final PlatformFile file : files) {
      try {
        info.add(file);
      }
      catch (IOException e) {
        LOG.log(Level.FINER,"Not able to determine file info: "+file.getPath(),e);
      }
    }
    return info;
  }

  private PlatformFile[] getFileList() {
    return cacheDir.listPlatformFiles(filter);
  }

  private long usedSpace(final PlatformFile[] files) throws IOException {
    long cacheSize = 0;
    for(final PlatformFile file : files) {
      cacheSize += file.getMetaData(PlatformFile.MetaDataKey.LENGTH);
    }
    return cacheSize;
  }

  class CacheInfo {
    private final long currentTime;
    private final List<CacheEntry> entries;
    private long used;
    private boolean hasOverAgeEntries;

    public CacheInfo(final int length) {
      used = 0L;
      currentTime = System.currentTimeMillis();
      entries = new ArrayList<CacheEntry>(length);
    }

    public void add(final PlatformFile file) throws IOException {
      if(file.exists()) {
        final Date date = file.getMetaData(
            PlatformFile.MetaDataKey.MODIFICATION_TIME);
        final long length = file.getMetaData(
            PlatformFile.MetaDataKey.LENGTH);

        used += length;

        // Every age uses the single currentTime captured in the constructor, so all entries are
        // measured against the same instant. A file that no longer exists is skipped and adds
        // nothing to used.
        final long age = currentTime - date.getTime();

        final CacheEntry entry = new CacheEntry(age, length, file);
        entries.add(entry);
        hasOverAgeEntries |= entry.isOverAge();
      }
    }

    public boolean hasOverAgeEntries() {
      return hasOverAgeEntries;
    }

    public long getTotalUsed() {
      return used;
    }

    public List<CacheEntry> getEntries() {
      // Sorts the shared list in place on each call, descending by age.
      Collections.sort(entries);
      return entries;
    }

    public String toString() {
      return new ToStringHelper(this)
        .appendProperties(this)
      .toString();
    }
  }

  class CacheEntry implements Comparable<CacheEntry> {
    private final long age;
    private final PlatformFile file;
    private long length;

    CacheEntry(long age, long length, PlatformFile file) {
      if(file == null) throw new NullPointerException("file");
      this.age = age;
      this.file = file;
      this.length = length;
    }

    public long getLength() {
      return length;
    }

    public long getAge() {
      return age;
    }

    public boolean isOverAge() {
      return age > AGE_LIMIT;
    }

    public PlatformFile getFile() {
      return file;
    }

    public String toString() {
      return new ToStringHelper(this)
        .appendProperties(this)
      .toString();
    }

    public int compareTo(final CacheEntry o) {
      // The operands are swapped so larger ages sort first. Long comparison avoids the overflow
      // that subtracting ages could cause.
      return  Long.valueOf(o.age).compareTo(age);
    }

    /**
     * Equality and hashCode use age and file only, and length plays no part.
     */
    public boolean equals(final Object o) {
      if(this == o) {
        return true;
      }
      if(o == null || getClass() != o.getClass()) {
        return false;
      }
      final CacheEntry that = (CacheEntry) o;
      if(age != that.age) {
        return false;
      }
      if(!file.equals(that.file)) {
        return false;
      }
      return true;
    }

    public int hashCode() {
      int result = (int)(age ^ (age >>> 32));
      result = 31 * result + file.hashCode();
      return result;
    }
  }
}
