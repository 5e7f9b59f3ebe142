package net.lorrerel.JXDK.cache;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

/**
 * A disk based implementation of the <code>OperationCache</code>.
 * <p>
 * The cache manages the connection with the filesystem. It allows generation of
 * the data on the fly. Cleanup operations on the disk cache are done in a
 *  background thread.
 *
 *
 *
 */
public class DiskCache implements OperationCache
{
  private static final Logger LOG = Logger
          .getLogger( DiskCache.class.getName() );
  /**
   * This is the delay between cleanup runs in milliseconds; the default is 10 seconds.
   */
  private static final long SLEEP_TIME =
          Configuration.getInstance()
                  .getLong( "net.lorrerel.JXDK.cache.PreviewCache.cleanupThreadSleep",
                          10 * 1000 );

  /**
   * A ScheduledExecutorService used by all thread-based DiskCache instances.
   */
  private static final ScheduledExecutorService THREAD_SERVICE = Executors
          .newSingleThreadScheduledExecutor( Dispatchers
                  .createDaemonThreadPool() );
  /**
   * The default cache instance. Lazy inititalized. Don't touch.
   */
  private static OperationCache DEFAULT_INSTANCE;

  /**
   * File extension for all files.
   */
  static final String CACHE_FILE_EXTENSION = ".dat";

  private final DiskCacheStrategy strategy;

  private final CacheCleaner cleanup;

  /**
   * Creates a disk cache using the legacy strategy.
   *
   * @param cacheDir a <code>PlatformFile</code> directory
   * @param maxSize the maximum size of the cache
   */
  protected DiskCache( PlatformFile cacheDir, long maxSize )
  {
    this( LegacyDiskCacheStrategy
            .create( cacheDir, getDefaultFileNameFilter(), maxSize ) );
  }

  /*
  * (non-Javadoc)
  * 
  * @see net.lorrerel.JXDK.cache.OperationCache#clear()
  */
  public void clear()
  {
    strategy.clear();
  }

  /**
   * The contructor using a strategy.
   *
   * @param strategy the strategy to use.
   */
  protected DiskCache( DiskCacheStrategy strategy )
  {
    // Every constructor goes through here, so each instance schedules its own cleaner at once,
    // which must later be cancelled through dispose().
    if( strategy == null )
      throw new NullPointerException( "strategy" );
    this.strategy = strategy;

    LOG.finest( "Start cache cleanup service." );
    cleanup = new CacheCleaner( strategy );
    cleanup.start();
  }

  /**
   * Configures cache for needs of printing.
   *
   * @param cacheDir the cache directory
   * @param maxSize the maximum size of the cache
   * @return cache
   */
  public static DiskCache createPrintCache( PlatformFile cacheDir, long maxSize )
  {
    return new DiskCache( LegacyDiskCacheStrategy
            .createPrinting( cacheDir, getDefaultFileNameFilter(), maxSize ) );
  }

  /**
   * Creates a MemoryCache on top of a new DiskCache.
   *
   * @return a MemoryCache backed by a DiskCache
   */
  public static OperationCache createMemoryCache( PlatformFile cacheDir,
                                                  long maxSize )
  {
    return new MemoryCache( new DiskCache( cacheDir, maxSize ) );
  }

  /**
   * Creates a MemoryCache on top of the given DiskCache.
   */
  public static OperationCache createMemoryCache( DiskCache cache )
  {
    return new MemoryCache( cache );
  }

  /**
   * Creates a disk cache using a modification based strategy.
   */
  public static DiskCache createModificationBasedDiskCache(
          PlatformFile cacheDir, long maxSize )
  {
    DiskCacheStrategy strategy =
            new ModificationBasedDiskCacheStrategy( getDefaultFileNameFilter(),
                    cacheDir, maxSize );
    return new DiskCache( strategy );
  }

  /**
   * @return default instance lazy initializing it as necessary
   */
  public static synchronized OperationCache getDefaultInstance()
  {
    // the global instance must not be disposed
    if( DEFAULT_INSTANCE == null )
      DEFAULT_INSTANCE =
              createMemoryCache( new DiskCache( getDefaultCacheRoot(),
                      getDefaultCacheSize() ) {
                        @Override
                        public void dispose()
                        {
                          throw new IllegalArgumentException(
                                  "Can't dispose the global instance" );
                        }
                      } );
    return DEFAULT_INSTANCE;
  }

  /*
  * (non-Javadoc)
  * 
  * @see net.lorrerel.JXDK.cache.OperationCache#direct()
  */
  public OperationCache direct()
  {
    return this;
  }

  /*
  * (non-Javadoc)
  * 
  * @see
  * net.lorrerel.JXDK.cache.OperationCache#get(net.lorrerel.JXDK.cache.CacheableOperation
  * )
  */
  public <T> T get( CacheableOperation<T> op ) throws IOException,
          CommandFailedException
  {
    return get( op, false );
  }

  /*
  * (non-Javadoc)
  * 
  * @see
  * net.lorrerel.JXDK.cache.OperationCache#get(net.lorrerel.JXDK.cache.CacheableOperation
  * , boolean)
  */
  public <T> T get( CacheableOperation<T> op, boolean forceReadOnly )
          throws IOException, CommandFailedException
  {
    // The key and modification time are read before locking, so a slow getKey does not hold the
    // file lock.
    String key = op.getKey();
    Date dataModTime = op.getModificationTime();
    T value = null;

    PlatformFile cacheFile = getCacheFile( key );

    try
    {
      // The lock is per file, so readers and generators of the same key are serialized.
      PlatformFileLock lock = PlatformManager.lockFile( cacheFile );
      try
      {
        // Check if either caching only or the file exists and is up to date
        if( cacheFile.exists()
                && (forceReadOnly || isUpToDate( cacheFile, dataModTime )) )
        {
          // return the cached value
          value = op.read( cacheFile );
          // touch the file so we can determine this is the latest file
          strategy.notifyTouched( cacheFile );
        }
        else
        {
          // We really have to generate the file.
          if( !forceReadOnly )
          {
            // The timestamp is set after generation so that a file left half-written, and without
            // the timestamp, does not count as up to date on the next read.
            value = op.generate( cacheFile );
            // set mod timestamp to match the data's timestamp.
            cacheFile.setMetaData( PlatformFile.MetaDataKey.MODIFICATION_TIME, dataModTime );
            // notify so the cleanup is scheduled correctly.
            cleanup.notifyModification();
            // touch the file so we can determine this is the latest file
            strategy.notifyTouched( cacheFile );
          }
        }
      }
      finally
      {
        // release the lock as soon as we are done reading/writing the file.
        lock.release();
      }
    }
    catch( InterruptedException ex )
    {
      throw new InterruptedCommandException( ex );
    }
    // This is null only when forceReadOnly was set and no file existed.
    return value;
  }

  /*
  * (non-Javadoc)
  * 
  * @see net.lorrerel.JXDK.cache.OperationCache#isCached(net.lorrerel.JXDK.cache.CacheKey
  * )
  */
  public boolean isCached( CacheKey op ) throws IOException,
          CommandFailedException
  {
    String key = op.getKey();
    Date dataModTime = op.getModificationTime();

    PlatformFile cacheFile = getCacheFile( key );
    try
    {
      PlatformFileLock lock = PlatformManager.lockFile( cacheFile );
      try
      {
        return cacheFile.exists() && isUpToDate( cacheFile, dataModTime );
      }
      finally
      {
        lock.release();
      }
    }
    catch( InterruptedException ex )
    {
      throw new InterruptedCommandException( ex );
    }
  }

  /*
  * (non-Javadoc)
  * 
  * @see
  * net.lorrerel.JXDK.cache.OperationCache#markDirty(net.lorrerel.JXDK.cache.CacheKey)
  */
  public void markDirty( CacheKey op ) throws IOException,
          CommandFailedException
  {
    try
    {
      String key = op.getKey();
      // The return value is ignored; the call only surfaces an IOException from the operation
      // early.
      op.getModificationTime();
      PlatformFile cacheFile = getCacheFile( key );
      PlatformFileLock lock = PlatformManager.lockFile( cacheFile );
      try
      {
        if( cacheFile.exists() )
          strategy.markDirty( cacheFile );
      }
      finally
      {
        lock.release();
      }
    }
    catch( InterruptedException ex )
    {
      throw new InterruptedCommandException( ex );
    }
    catch( IOException ex )
    {
      // IOExceptions from the key or lock are logged and not rethrown, so callers never see them.
      LOG.log( Level.SEVERE, "markDirty for " + op + " failed", ex );
    }
  }

  /*
  * (non-Javadoc)
  * 
  * @see net.lorrerel.JXDK.cache.OperationCache#dispose()
  */
  public void dispose()
  {
    LOG.finest( "dispose disk cache " + this.toString() );
    // The cleaner is cancelled before the strategy is disposed, so no cleanup runs against a
    // disposed strategy.
    cleanup.dispose();
    strategy.dispose();
  }

  /**
   * Returns whether the cache is up-to-date when the modification timestamp in
   * the cached file and the modification time of the data match.
   * <p>
   * This method is protected to allow overwriting the behavior.
   *
   * @param cacheFile the <code>PlatformFile</code> to check for timestamp.
   * @param dateModTime the modification time of the data
   * @return whether the file is up-to-date
   * @throws IOException if the modification time could not be read
   */
  protected boolean isUpToDate( PlatformFile cacheFile, Date dateModTime )
          throws IOException
  {
    Date diskModTime =
            cacheFile
                    .getMetaData( PlatformFile.MetaDataKey.MODIFICATION_TIME );
    // Deciding freshness is left to the strategy; the Date overload below is not used by this
    // path.
    return strategy.isUpdatToDate( diskModTime, dateModTime );

  }

  /**
   * Checks if the dateModTime and cacheModTime are equal.
   *
   * @param cacheTime time of cached file
   * @param dateModTime time retrieved from the data
   * @return whether the objects are considered equal
   */
  protected boolean isUpToDate( Date cacheTime, Date dateModTime )
  {
    // This throws NullPointerException when cacheTime is null.
    return cacheTime.equals( dateModTime );
  }

  /**
   * Returns the cache file for the given operation.
   *
   * @param key the operation
   * @return the cache file
   * @throws IOException if the key cannot be converted into a file name
   */
  protected PlatformFile getCacheFile( String key ) throws IOException
  {
    return PlatformManager
            .fileFromLocalPath( strategy.getCacheDir(),
                    strategy.keyToFileName( key ) );
  }

  /**
   *
   * Returns the maximum size of the cache on the disk.
   *
   * @return maximum cache size
   */
  protected static long getDefaultCacheSize()
  {
    // The default size is 50 MB (50 * 1024 * 1024 bytes).
    return Configuration.getInstance()
            .getLong( "net.lorrerel.JXDK.cache.PreviewCache.maxDiskCacheSize",
                    50 * 1024 * 1024 );
  }

  /**
   * Returns the default file name filter for caches.
   *
   * @return the default file name filter for caches.
   */
  private static DefaultFileFilter getDefaultFileNameFilter()
  {
    return new DefaultFileFilter();
  }

  /**
   * Returns the default cache directory, creating it as necessary.
   *
   * @return the default cache directory
   */
  protected static PlatformFile getDefaultCacheRoot()
  {
    PlatformFile cacheRoot =
            PlatformManager.fileFromLocalPath( FileUtilities.getCacheFolder(
                    false ), "preview" );
    // The result of mkdirs is not checked; a directory that already exists is fine.
    cacheRoot.mkdirs();
    return cacheRoot;
  }

  /**
   * Background cleanups for cache instances.
   */
  private static class CacheCleaner implements Runnable
  {
    private final DiskCacheStrategy strategy;
    private volatile boolean diskCacheModified = false;
    private Future future;

    public CacheCleaner( DiskCacheStrategy strategy )
    {
      if( strategy == null )
        throw new NullPointerException( "strategy" );
      this.strategy = strategy;
    }

    /**
     * Called every SLEEP_TIME milliseconds; cleans up the cache through the
     * strategy if the cache was modified since the last run.
     *
     * @see Runnable#run()
     */
    public void run()
    {
      try
      {
        // have we written to disk cache?
        if( diskCacheModified )
        {
          // The flag is cleared before cleaning up, so a write made during cleanUp triggers
          // another run.
          diskCacheModified = false;
          strategy.cleanUp();
        }
      }
      catch( Throwable ex )
      {
        LOG.log( Level.SEVERE, "", ex );
      }
    }

    public void notifyModification()
    {
      diskCacheModified = true;
    }

    public void start()
    {
      // The first run waits one full interval after start.
      future =
              THREAD_SERVICE.scheduleAtFixedRate( this, SLEEP_TIME, SLEEP_TIME,
                      TimeUnit.MILLISECONDS );
    }

    public void dispose()
    {
      // Passing true interrupts a cleanup that is running; start() must have run first or future
      // is null.
      future.cancel( true );
    }
  }

  /**
   * Default implementation of the <code>FilenameFilter</code> accepting ".dat"
   * files.
   *
   */
  private static class DefaultFileFilter implements FilenameFilter
  {
    public boolean accept( File dir, String name )
    {
      // Matching is case-sensitive and checks only the suffix.
      return name.endsWith( DiskCache.CACHE_FILE_EXTENSION );
    }
  }
}
