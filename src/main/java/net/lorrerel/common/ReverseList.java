/*
 * Shows a wrapped list in reverse order without copying it. Each indexed call maps its position
 * through reverseIndex onto the inner list, so reads and writes go straight through to that list.
 * Iteration walks the inner list backwards with a ListIterator that starts past its last element.
 */
package net.lorrerel.common;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list whose elements are listed in reverse order
 */
class ReverseList<E> extends AbstractList<E> {
    private final List<E> inner;

    public ReverseList(final List<E> inner) {
        if (inner == null) {
            throw new NullPointerException("inner");
        }

        this.inner = inner;
    }

    @Override
    public void add(final int index, final E element) {
        // Inserting before reversed position i means inserting after inner position size-1-i. With
        // size 3, index 0 lands at inner index 3, the end, so the new element comes first here.
        inner.add(reverseIndex(index) + 1, element);
    }

    @Override
    public E remove(final int index) {
        return inner.remove(reverseIndex(index));
    }

    @Override
    public E get(final int index) {
        return inner.get(reverseIndex(index));
    }

    @Override
    public E set(final int index, final E element) {
        return inner.set(reverseIndex(index), element);
    }

    @Override
    public int size() {
        return inner.size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ReverseIterator<E>(inner.listIterator(inner.size()));
    }

    private int reverseIndex(final int index) {
        // With size 4, index 0 maps to 3 and index 3 maps to 0.
        return size() - index - 1;
    }

    /**
     * An {@link Iterator} adapter for a {@link ListIterator} that
     * runs through the list in opposite direction
     */
    private static class ReverseIterator<E> implements Iterator<E> {
        private final ListIterator<E> inner;

        public ReverseIterator(final ListIterator<E> inner) {
            this.inner = inner;
        }

        public boolean hasNext() {
            return inner.hasPrevious();
        }

        public E next() {
            return inner.previous();
        }

        public void remove() {
            inner.remove();
        }
    }
}
