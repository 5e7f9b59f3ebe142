package net.lorrerel.JXDK.cache;

import java.io.IOException;
import java.util.Date;

import net.lorrerel.platform.PlatformFile;

/**
 * Interface determining what files the disk cache uses for caching an
 * operation and how they are cleaned up.
 * <p/>
 *
 *
 *
 */
interface DiskCacheStrategy
{
  /**
   * Clean the file ins the cache (or whatever it implies)
   *
   * @throws java.io.IOException
   * @throws InterruptedException
   */
  public void cleanUp() throws IOException, InterruptedException;

  /**
   * Clear the cache!
   */
  public void clear();

  /**
   * Marks the cache file as being dirty.
   *
   * @param cacheFile the file to mark dirty
   */
  public void markDirty( PlatformFile cacheFile );

  /**
   * Indicates the given cache file was touched. This information is used for
   * the clean up.
   * <p>
   * This method must be called from within the locked region from where the file
   * was read/written originally.
   *
   * @param cacheFile the file touched
   */
  public void notifyTouched( PlatformFile cacheFile );

  /**
   * Return the file name of the file storing the given data.
   * <p/>
   *
   * @param key the key of the data
   * @return the file name of the cache file
   * @throws java.io.IOException
   */
  public String keyToFileName( String key ) throws IOException;

  /**
   * @return the cache dir
   */
  public PlatformFile getCacheDir();

  /**
   * Dispose the disk cache.
   */
  public void dispose();

  /**
   * Indicates if a cache is up to date.
   *
   * @param diskModData
   * @param dataModData
   * @return true if the cache is up to date
   */
  public boolean isUpdatToDate( Date diskModData, Date dataModData );
}
