/*
 * CommandFailedException that signals an aborted transaction. Its message is looked up through
 * JXDKLocalization under one fixed key, with no arguments.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

public class TransactionAbortedException extends CommandFailedException
{
  private static final long serialVersionUID = 1L;
  private static final String LOCALE_KEY = "net.lorrerel.JXDK.ExceptionMessage.TransactionAborted";

  public TransactionAbortedException()
  {
    super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.TransactionAborted", new Object[0]);
  }

  /**
   * Records the I/O failure as the cause, while the message is the same localized text as in the
   * no-argument form.
   */
  public TransactionAbortedException(IOException e)
  {
    super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.TransactionAborted", new Object[0]);
    initCause(e);
  }
}
