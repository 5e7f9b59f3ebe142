/*
 * Contract for a client-side transaction. It records which handles were created or modified under
 * it, notifies registered TransactionListeners, and ends by commit or rollback. The calls that
 * need a live transaction (begin, setCreated, setModified and getID) declare
 * TransactionAbortedException. end, commit and rollback declare the broader
 * CommandFailedException.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.events.TransactionListener;

public abstract interface Transaction
{
  public abstract void begin()
    throws TransactionAbortedException;

  public abstract void end()
    throws CommandFailedException;

  public abstract boolean isAborted();

  public abstract void rollback()
    throws CommandFailedException;

  public abstract void setCreated(Handle handle)
    throws TransactionAbortedException;

  public abstract void setModified(Handle handle)
    throws TransactionAbortedException;

  public abstract boolean isModified(Handle handle);

  public abstract boolean isModified();

  public abstract void commit()
    throws CommandFailedException;

  public abstract void addTransactionListener(TransactionListener listener);

  public abstract void removeTransactionListener(TransactionListener listener);

  public abstract int getID()
    throws TransactionAbortedException;
}
