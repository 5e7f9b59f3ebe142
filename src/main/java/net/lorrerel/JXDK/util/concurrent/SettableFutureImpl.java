/*
 * Implements a one-shot future whose result, failure or cancellation is decided by the first of
 * set, setException or cancel. Each outcome is wrapped in a Node and published through a
 * compare-and-set from the shared UNSET marker, so later calls lose and change nothing. A latch of
 * one is counted down on every completion attempt, which releases every thread blocked in get.
 * Readers then unwrap the stored Node, which returns the value or throws the matching exception.
 */
package net.lorrerel.JXDK.util.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of SettableFuture.
 *
 * @param <V> The type of the computation result
 */
public class SettableFutureImpl<V> implements SettableFuture<V> {

    /**
     * Immutable holder for one outcome; exactly one of value or thrown is meaningful, and the
     * sentinel instances are told apart by identity, not by their fields.
     */
    static class Node<V> {

        final V value;
        final Throwable thrown;

        Node() {
            value = null;
            thrown = null;
        }

        Node(V v) {
            value = v;
            thrown = null;
        }

        Node(Throwable t) {
            value = null;
            thrown = t;
        }

        /**
         * Used by the timed get: UNSET can still be seen there because the wait may end by timeout
         * before any outcome is stored.
         */
        final V unwrap() throws TimeoutException,
                ExecutionException {
            if (this == UNSET) {
                throw new TimeoutException("Value not yet assigned");
            }
            return weakUnwrap();
        }

        /**
         * The order matters: CANCELLED is checked by identity first, then a stored Throwable is
         * wrapped as the cause, otherwise the value (possibly null) is returned.
         */
        final V weakUnwrap() throws ExecutionException {
            if (this == CANCELLED) {
                throw new CancellationException("Computation cancelled");
            }
            if (thrown != null) {
                throw new ExecutionException(thrown);
            }
            return value;
        }
    }

    //pre-allocate nodes for these common cases:
    static final Node<?> UNSET = new Node();
    static final Node<?> EXCEPTION = new Node();
    static final Node<?> CANCELLED = new Node();

    /**
     * Starts at UNSET and changes at most once, since every write goes through compareAndSet
     * against UNSET.
     */
    final AtomicReference<Node> holder = new AtomicReference<Node>(UNSET);
    final CountDownLatch completion = new CountDownLatch(1);

    /**
     * Returns true only for the first outcome. For example, set(5) then set(7) leaves Node(5)
     * stored and get returns 5. The countDown is in finally so waiters are released even if the
     * CAS throws; extra countDowns on a zero latch do nothing.
     */
    private boolean internalSet(Node node) {
        try {
            return holder.compareAndSet(UNSET, node);
        } finally {
            completion.countDown();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling only records the CANCELLED marker; it returns false if an outcome was already
        // stored.
        return internalSet(CANCELLED);
    }

    @Override
    public boolean isCancelled() {
        return holder.get() == CANCELLED;
    }

    @Override
    public boolean isDone() {
        // True after any outcome, including cancellation or failure, not just a successful set.
        return holder.get() != UNSET;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        // The latch opens only after the first internalSet's CAS, so holder is never UNSET here
        // and the TimeoutException branch cannot be reached.
        completion.await();
        return (V) holder.get().weakUnwrap();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException,
            TimeoutException, ExecutionException {
        // await's boolean result is ignored; if the time runs out first, holder is still UNSET and
        // unwrap turns that into a TimeoutException.
        completion.await(timeout, unit);
        return (V) holder.get().unwrap();
    }

    @Override
    public void set(V value) {
        internalSet(new Node(value));
    }

    @Override
    public void setException(Throwable throwable) {
        internalSet(new Node(throwable));
    }

}
