package net.lorrerel.console.mdk;

/**
 * This class uses the singleton pattern so that a single object can be 
 * passed around as the delimiter in various messages.
 */
public class MDKDelimiter
{
  /**
   * Created once at class load; the object serves as a marker compared by identity.
   */
  private static final MDKDelimiter INSTANCE = new MDKDelimiter();
  
  /** Private constructor */
  private MDKDelimiter()
  {
  }

  /**
   * Getting the instance.
   */
  public static MDKDelimiter getInstance()
  {
    return INSTANCE;
  }
}
