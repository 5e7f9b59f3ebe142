package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Thrown when a query expects a unique result, but multiple results were returned.
 * 
 */
public class NonUniqueResultException extends CommandFailedException {

  /**
   * No message and no cause.
   */
  public NonUniqueResultException() {
    super();
  }

  public NonUniqueResultException(Throwable cause) {
    super(cause);
  }
}
