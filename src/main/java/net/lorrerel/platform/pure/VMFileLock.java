package net.lorrerel.platform.pure;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lorrerel.platform.PlatformFile;

/**
 * A simple lock held by one thread at a time, shared JVM wide for each file.
 */
class VMFileLock
{
  /**
   * Maps file to a WeakReference of its lock, so locks nobody holds can be garbage collected and
   * purged.
   */
  private static Map internalLocks = new HashMap();
  private Thread lockThread = null;

  public VMFileLock()
  {
    // nothing
  }

  /**
   * Tries to aquire the lock
   * 
   * @return True if aquired, else false
   */
  private synchronized boolean tryLock()
  {
    if (lockThread == null)
    {
      lockThread = Thread.currentThread();
      return true;
    }
    return false;
  }

  /**
   * Aquires the lock blocking if nessessary
   * 
   * @throws InterruptedException If the thread is interrupted
   */
  private synchronized void aquire() throws InterruptedException
  {
    while (lockThread != null)
    {
      wait();
    }
    lockThread = Thread.currentThread();
  }

  /**
   * Releases the lock if the current Thread is holding it
   */
  public synchronized void release()
  {
    if (lockThread == null) { return; }

    // Only the owning thread can release; calls from other threads are ignored.
    if (lockThread != Thread.currentThread()) { return; }
    lockThread = null;
    // Wakes a single waiter, which is enough because only one thread can take the lock.
    notify();
  }

  /**
   * Locks using this VM
   * 
   * @param file The file to lock against
   * @return The VMFileLock that represents the lock
   * @throws InterruptedException If the thread is interrupted
   */
  public static VMFileLock lock(PlatformFile file) throws InterruptedException
  {
    VMFileLock lock = getLock(file);
    lock.aquire();
    return lock;
  }

  /**
   * Tries to lock against the current Virtual Machine. This method never
   * blocks.
   * 
   * @param file The file to lock against
   * @return The VMFileLock if locking succeeded, else null
   */
  public static VMFileLock tryLock(PlatformFile file)
  {
    VMFileLock lock = getLock(file);
    return lock.tryLock() ? lock : null;
  }

  /**
   * Retrieves (or creates) the lock for the specified file. The retrieved lock
   * MUST be manually locked using either {@link #tryLock()} or
   * {@link #aquire()}. If there does not exist an instance of VMFileLock for
   * this file, a new one will be created.
   * 
   * @param file The file to lock against
   * @return The corresponding VMFileLock
   */
  private static VMFileLock getLock(PlatformFile file)
  {
    if (file == null) { throw new NullPointerException(); }

    VMFileLock lock;
    // Lookup and creation happen under one monitor, so two threads cannot end up with different
    // locks for the same file.
    synchronized (internalLocks)
    {
      // purge the map for obsolete files
      for (Iterator i = internalLocks.values().iterator(); i.hasNext();)
      {
        Reference ref = (Reference) i.next();
        if (ref.get() == null) {
          i.remove();
        }
      }

      Reference lockRef = (Reference) internalLocks.get(file);
      lock = (lockRef != null) ? (VMFileLock) lockRef.get() : null;
      if (lock == null)
      {
        lock = new VMFileLock();
        // The caller's strong reference keeps the lock alive while it is held.
        internalLocks.put(file, new WeakReference(lock));
      }
    }
    return lock;
  }
}
