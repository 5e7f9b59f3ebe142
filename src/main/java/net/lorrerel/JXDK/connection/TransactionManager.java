/*
 * Finds and removes transactions: the current one (created on request), one by numeric ID, or the
 * one that modified a given handle. getSupportsTransactions tells whether transactions are
 * available at all.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;

public abstract interface TransactionManager
{
  public abstract boolean getSupportsTransactions()
    throws CommandFailedException;

  public abstract Transaction getTransaction(boolean create)
    throws CommandFailedException;

  public abstract Transaction getTransaction(int id);

  public abstract void removeTransaction(Transaction transaction);

  public abstract Transaction getModificationTransaction(Handle handle);
}
