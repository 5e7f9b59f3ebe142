package net.lorrerel.platform.pure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

/**
 * An implementation of PlatformFileLock that locks a separate ".lock" file,
 * both against other threads in this VM and with a FileLock
 */
public class PurePlatformFileLock implements PlatformFileLock
{
  /**
   * One retry, so an open is tried at most twice with 100 ms between the tries.
   */
  private final static int OPEN_RETRY_COUNT = 1;
  private final PlatformFile lockFile;
  private final FileLock lock;
  /* Lock against all other threads in this VM */
  private final VMFileLock internalLock;
  private boolean released;

  /**
   * The three parts are released together in release(), so none of them may be null.
   */
  private PurePlatformFileLock(PlatformFile lockFile, FileLock lock, VMFileLock internalLock)
  {
    if (lockFile == null || lock == null || internalLock == null) { throw new NullPointerException(); }

    this.lockFile = lockFile;
    this.lock = lock;
    this.internalLock = internalLock;
    this.released = false;
  }

  /**
   * Non-blocking: returns null if another thread in this VM, or another process, holds the lock.
   */
  public static PlatformFileLock tryLock(PlatformFile file) throws IOException
  {
    PlatformFile lockFile = getLockFile(file);
    // The internal lock
    VMFileLock internalLock = VMFileLock.tryLock(lockFile);

    if (internalLock != null)
    {
      try
      {
        FileOutputStream out = new FileOutputStream(lockFile.toFile());
        try
        {
          // The external lock
          FileLock lock = out.getChannel().tryLock();
          // Ownership of the stream passes to the FileLock's channel, which release() closes.
          if (lock != null) { return new PurePlatformFileLock(lockFile, lock, internalLock); }
        }
        catch (IOException ex)
        {
          out.close();
          throw ex;
        }
        catch (RuntimeException ex)
        {
          out.close();
          throw ex;
        }
        // the lock was not acquired, close anyway
        out.close();
      }
      catch (IOException ex)
      {
        // open failed, release internal lock
        internalLock.release();
        throw ex;
      }
      catch (RuntimeException ex)
      {
        internalLock.release();
        throw ex;
      }
      // the external lock was not acquired
      internalLock.release();
    }
    return null;
  }

  /**
   * The VM lock is taken first so that threads in the same VM queue on it, because FileLock alone
   * does not exclude them.
   */
  public static PlatformFileLock lock(PlatformFile file) throws InterruptedException, IOException
  {
    PlatformFile lockFile = getLockFile(file);
    // aquire the internal lock
    VMFileLock internalLock = VMFileLock.lock(lockFile);
    try
    {
      // open the lock stream
      FileOutputStream out = safeOpenStream(lockFile.toFile());
      try
      {
        // aquire the external lock
        FileLock lock = out.getChannel().lock();
        // Handles an interrupt noticed while blocking; the new InterruptedException is closed by
        // the catch clauses below.
        if (lock == null && Thread.currentThread().isInterrupted()) { throw new InterruptedException(); }
        return new PurePlatformFileLock(lockFile, lock, internalLock);
      }
      catch (IOException ex)
      {
        out.close();
        throw ex;
      }
      catch (RuntimeException ex)
      {
        out.close();
        throw ex;
      }
      catch (InterruptedException ex)
      {
        out.close();
        throw ex;
      }
    }
    catch (FileLockInterruptionException flie)
    {
      // An interrupted channel lock is reported to callers as an ordinary InterruptedException.
      internalLock.release();
      InterruptedException ie = new InterruptedException(flie.getMessage());
      ie.initCause(flie);
      throw ie;
    }
    catch (IOException ex)
    {
      // open failed, release internal lock
      internalLock.release();
      throw ex;
    }
    catch (RuntimeException ex)
    {
      internalLock.release();
      throw ex;
    }
    catch (InterruptedException ex)
    {
      internalLock.release();
      throw ex;
    }
  }

  /**
   * Opens a FileOutputStream to a file, retrying after a short pause if the
   * file cannot be opened
   * 
   * @param file The File that should be opened
   * @return The open FileOutputStream
   * @throws IOException If there was an IO problem opening stream
   * @throws InterruptedException If the thread is interrupted
   */
  private static FileOutputStream safeOpenStream(File file) throws IOException, InterruptedException
  {
    FileOutputStream fout = null;
    int retries = 0;
    while (fout == null)
    {
      try
      {
        fout = new FileOutputStream(file);
      }
      catch (FileNotFoundException ioe)
      {
        if (retries < OPEN_RETRY_COUNT)
        {
          Thread.sleep(100);
          ++retries;
        }
        else
        {
          throw ioe;
        }
      }
    }
    return fout;
  }

  @Override
  public void release() throws IOException
  {
    // Release is idempotent; a second call does nothing.
    if (released) { return; }

    released = true;
    try
    {
      lock.release();
      lock.channel().close();
    }
    finally
    {
      try
      {
        // The lock file is deleted on a best-effort basis, and the VM lock is released whatever
        // happens.
        lockFile.deleteFile();
      }
      catch (IOException ex)
      {
        // do nothing
      }
      internalLock.release();
    }
  }

  private static PlatformFile getLockFile(PlatformFile file)
  {
    // The lock is a sibling file named like the target plus ".lock"; missing parent directories
    // are created.
    PlatformFile lockFile = PlatformManager.fileFromLocalPath(file.getPath() + ".lock");
    PlatformFile parent = lockFile.getParentPlatformFile();
    if (parent != null && !parent.exists())
    {
      parent.mkdirs();
    }
    return lockFile;
  }

  @Override
  public String toString()
  {
      return new ToStringHelper(this)
          .append("lockFile", lockFile)
          .append("lock", lock)
          .toString();
  }
}
