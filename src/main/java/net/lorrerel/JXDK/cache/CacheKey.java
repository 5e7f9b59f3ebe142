package net.lorrerel.JXDK.cache;

import java.io.IOException;
import java.util.Date;

/**
 * A value to identify a cache file.
 *
 *
 *
 */
public interface CacheKey
{
  /**
   * Returns a string key for this Operation.
   * 
   * @return string key to be used for indentifying this operation in the file
   * system.
   * @throws IOException if the cache key cannot be created
   */
  public String getKey() throws IOException;

  /**
   * Returns the last modification time of the cached data. This time is used to
   * determine if the file has to be regenerated or not and should be set on the
   * cache file after a new cached object is generated.
   * 
   * @return the time the cached data object was last modified
   * @throws IOException if the modifification time can not be retrieved
   */
  public Date getModificationTime() throws IOException;
}
