package net.lorrerel.JXDK.util.concurrent;

import java.util.concurrent.Future;

/**
 * Future that can be set by another thread.
 * 
 *
 * @param <V>
 */
public interface SettableFuture<V> extends Future<V> {

    /**
     * Set the future result.
     *
     * @param value
     */
    void set(V value);

    /**
     * Set the future to the failure case.  The thrown exception will be
     * set to the exception cause of the ExecutionException when get() is
     * called.
     *
     * @param t
     */
    void setException(Throwable t);

}
