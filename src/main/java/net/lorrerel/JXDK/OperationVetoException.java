package net.lorrerel.JXDK;

/**
 * This exception is thrown when a ResponseHandler wants to stop
 * an operation that is currently being performed.
 */
public class OperationVetoException extends Exception {

  /**
   * Creates a new <code>OperationVetoException</code>.
   */
  public OperationVetoException() {
    // The no-argument form carries no message.
    super();
  }

  /**
   * Creates a new <code>OperationVetoException</code>.
   *
   * @param message The message string.
   */
  public OperationVetoException(String message) {
    super (message);
  }

}
