package net.lorrerel.console.mdk;

/**
 * Class providing access to a java object that has
 * a reference count.
 */
public class MDKObject
{
  /**
  * JavaObject that belongs to the MDK server
  */
  private Object javaObject;
  /**
  * Count of the references to the above object
  */
  private int refCount;

  /**
  * constructor of the MDKObject class;
  * the reference count starts at 1
  *
  * @param javaObject The object itself
  */
  public MDKObject(Object javaObject)
  {
      this.javaObject = javaObject;
      // The creator holds the first reference; no count of 0 is ever set here.
      this.refCount = 1;
  }

  public synchronized Object getObject()
  {
    return this.javaObject;
  }

  /**
   * Getting the current reference count for this object
   * @return the current reference count
   */
  public synchronized int getCount()
  {
      return this.refCount;
  }

  /**
   * Increments the reference count
   * @return new reference count
   */
  public synchronized int addRef()
  {
      return ++(this.refCount);
  }

  /**
   * Decrements the reference count
   * @return new reference count
   */
  public synchronized int release()
  {
      // Not bounded at zero; callers decide what a count of 0 or less means.
      return --(this.refCount);
  }
}
