package net.lorrerel.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builder implementation for {@link java.util.List} instances.
 * Code example:<br/>
 * <code>List&lt;Integer&gt; list = new ListBuilder&lt;Integer&gt;().add(1).add(2).add(3).create();</code>
 *
 * @param <E> The type of the instances created with this builder.
 * @see MapBuilder
 */
public class ListBuilder<E> {
  /** Cached list */
  private List<E> list;

  /**
   * Create new ListBuilder with an empty internal {@link ArrayList}.
   */
  public ListBuilder() {
    // The builder owns this list until create(). Setting it to null afterwards marks the builder
    // as used.
    list = new ArrayList<E>();
  }

  /**
   * Create new ListBuilder with an empty internal {@link ArrayList} with a specific initial capacity.
   *
   * @param initialCapacity the initial capacity
   */
  public ListBuilder( int initialCapacity ) {
    list = new ArrayList<E>( initialCapacity );
  }

  /**
   * Appends the specified element to the end of this list.
   *
   * @param elem the element to be added
   * @return a reference to itself for method chaining
   */
  public ListBuilder<E> add( E elem ) {
    checkList();
    list.add( elem );
    return this;
  }

  /**
   * Appends all of the elements in the specified collection to the end of
   * this list, in the order that they are returned by the
   * specified collection's Iterator.  The behavior of this operation is
   * undefined if the specified Iterator is modified while the operation
   * is in progress.
   *
   * @param l contains the elements to be added to this list
   * @return a reference to itself for method chaining
   */
  public ListBuilder<E> addAll( Collection<? extends E> l ) {
    checkList();
    list.addAll( l );
    return this;
  }

  /**
   * Return an immutable {@link List} with the added elements.  This ListBuilder cannot be used after calling this method.
   *
   * @return a List instance with all elements given to this builder
   * @throws IllegalStateException thrown if this method was already called
   */
  public List<E> create() {
    checkList();
    // The result is a view over the same list. Because the field is cleared next, no builder call
    // can change it later.
    final List<E> result = Collections.unmodifiableList( list );
    list = null;
    return result;
  }

  private void checkList() {
    // Every mutating call checks this, so a builder cannot be reused after create().
    if( list == null ) throw new IllegalStateException( "List already detached" );
  }
}
