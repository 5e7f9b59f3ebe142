package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * An operation can either fail, ignore the failure and continue, attempt to retry the operation
 */
public enum RetryPolicy {

  /**
   * Perform operation again
   */
  RETRY,
  
  /**
   * Ignore cause of failure and continue processing
   */
  IGNORE,
  /**
   * Allow failure to cause operation to abort
   */
  FAIL,
  /**
   * Inquire with user
   */
  ASK;
  
  /**
   * Button labels are resolved once when the enum loads, so a later locale change does not affect
   * them.
   */
  private static final String prefix= RetryPolicy.class.getName();
  private static final String retry = JXDKLocalization.getInstance().formatMessage(
          prefix + ".Retry");
  private static final String ignore = JXDKLocalization.getInstance().formatMessage(
          prefix + ".Ignore");
  private static final String cancel = JXDKLocalization.getInstance().formatMessage(
          prefix + ".Fail");


  /**
   * Fire 'GetRetryPolicy' to our handler and get results
   *
   * @param node Node that is retry operation
   * @param message user message describing failure
   *
   * @param responseHandler response handler to be used
   *
   * @return RetryPolicy indicating action to take
   */
  public static RetryPolicy fromResponse(
          Node node,
          String message,
          ResponseHandler responseHandler) {

    // Starts out of range, so a reply that never sets it falls to the default branch.
    int option = 3;
    try {
      // The labels are offered in the order retry, ignore, fail; the switch below relies on that
      // order to map the chosen index.
      option = responseHandler.fireUserEvent(
              node,
              message,
              "RetryPolicy.GetRetryPolicy",
              new String[] { retry, ignore, cancel },
              1);
      /**
       * this operation can't be vetoed, a OperationVetoException
       * in this case indicates a precondition assertion failure
       */
    } catch (OperationVetoException e) {
      throw new AssertionError(e);
    }
    RetryPolicy result;
    switch (option) {
      case 0:
        { result = RETRY; break; }

      case 1:
        { result = IGNORE; break; }

      case 2:
        { result = FAIL; break; }              
      default:
        // ASK is never returned here; any index other than 0, 1 or 2 is treated as a broken
        // handler.
        throw new AssertionError(option);
    }
    return result;
  }
}
