package net.lorrerel.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Class that behaves like both as {@link Queue} and as {@link List}.
 * The ordering is done whenever the list is changed.
 */
final class SortedList<T> extends ArrayList<T> implements Queue<T> {
    /**
     * The list is kept in ascending comparator order, so the greatest element is at the end. Queue
     * operations work at the tail, which makes this a max-first queue.
     */
    private final Comparator<T> comparator;

    /**
     * Creates an instance from an initial capacity. The ordering is defined by the
     * comparator. Elements with a 'greater' ordering priority will always be placed
     * at the end of the list.
     * 
     * @param initialCapacity  the initial capacity of the list
     * @param comparator  the comparator
     */
    SortedList(int initialCapacity, final Comparator<T> comparator) {
        super(initialCapacity);
        this.comparator = comparator;
    }

    // -- Queue implementation
    public boolean offer(T o) {
        // This goes through the sorted add, so offering an element never breaks the ordering.
        return add(o);
    }

    public T poll() {
        if (isEmpty()) {
            return null;
        } else {
            // Removing from the end of an ArrayList shifts nothing, so polling costs constant
            // time.
            return remove(size()-1);
        }
    }

    public T remove() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        } else {
            return remove(size()-1);
        }
    }

    public T element() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        } else {
            return get(size()-1);
        }
    }

    public T peek() {
        if (isEmpty()) {
            return null;
        } else {
            return get(size()-1);
        }
    }

    @Override
    public boolean addAll(final Collection<? extends T> list) {
        // Bulk loading into an empty list sorts once instead of doing one binary insert per
        // element.
        if (isEmpty()) {
            //just clone the list and sort it
            List<T> sortedList = Lists.copyList(list);
            // Collections.sort is stable, so elements that compare equal keep their source order.
            Collections.sort(sortedList, comparator);
            super.addAll(sortedList);
        } else {
            for (T element : list) {
                int index = search(element);
                super.add(index, element);
            }
        }
        return true;
    }

    @Override
    public boolean add(T element) {
        int index = search(element);
        super.add(index, element);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return super.removeAll(c);
    }

    /**
     * Returns the index of the first element in the list that is equal (having
     * the same order priority) to the element passed as parameter.
     *
     * @param elem  the element.
     * @return  the first index of element having the same order priority.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int indexOf(Object elem) {
        //find out the index
        int index = Collections.binarySearch(this, (T) elem, comparator);

        // binarySearch may land on any of several equal elements. Stepping back gives the first
        // one, which remove(Object) relies on.
        while (index > 0) {
            //go backwards until we find the first element (having the same order priority)
            T current = get(index);
            T prev = get(index - 1);
            if (comparator.compare(current, prev) != 0) {
                break;
            } else {
                index--;
            }                                                     
        }

        // Every miss, which binarySearch reports as a negative value, becomes -1.
        return index < -1? -1 : index;
    }

    /**
     * Returns true if <code>elem</code> is found in the list, using the comparator in
     * order to decide whether <code>elem</code> matches an element in the list.
     *
     * @param elem  the element
     * @return true if <code>elem</code> is found.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean contains(final Object elem) {
        //use binary search and the comparator
        return Collections.binarySearch(this, (T) elem, comparator) > -1;
    }

    @Override
    public boolean remove(Object element) {
        int index = indexOf(element);

        // A match means an element the comparator ranks equal, not equals(), so a different object
        // with the same rank can be removed.
        if (index > -1) {
            remove(index);
        }

        return index > -1;
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return super.subList(fromIndex, toIndex);
    }

    private int search(T element) {
        int index = Collections.binarySearch(this, element, comparator);
        // A miss returns -(insertionPoint)-1, so for example -3 becomes insertion index 2. On a
        // tie, the new element goes at whatever equal position the search found.
        index = (index < 0)? Math.abs(index) -1 : index;
        return index;
    }


    @Override
    public T set(int index, T element) {
        // Setting or inserting at an arbitrary index could break the sort order, so both are
        // refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int index, T element) {
        throw new UnsupportedOperationException();
    }
}
