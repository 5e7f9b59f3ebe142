package net.lorrerel.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * Factory helpers for lists, queues and builders.
 */
public final class Lists {
  /** Utility class */
  private Lists() {
    // This throws even through reflection, so no instance can exist.
    throw new AssertionError( "Not supported" );
  }

  /**
   * Create a new sorted queue.
   *
   * @param initialCapacity initial capacity
   * @param comparator      comparator
   * @param <T>             Class
   * @return Sorted Queue
   */
  public static <T> Queue<T> newSortedQueue( final int initialCapacity, final Comparator<T> comparator ) {
    // The same SortedList type serves as both the queue and the list variant.
    return new SortedList<T>( initialCapacity, comparator );
  }

  /**
   * Create a new sorted list.
   *
   * @param initialCapacity initial capacity
   * @param comparator      comparator
   * @param <T>             Class
   * @return Sorted List
   */
  public static <T> List<T> newSortedList( final int initialCapacity, final Comparator<T> comparator ) {
    return new SortedList<T>( initialCapacity, comparator );
  }

  /**
   * Create a new modifiable collection copy of other collection.
   *
   * @param list list
   * @param <T>  Class
   * @return Collection of type T
   */
  public static <T> Collection<T> copy( final Collection<? extends T> list ) {
    return new ArrayList<T>( list );
  }

  /**
   * Create a new modifiable copy of other list.
   *
   * @param list list
   * @param <T>  Class
   * @return List of type T
   */
  public static <T> List<T> copyList( final Collection<? extends T> list ) {
    return new ArrayList<T>( list );
  }

  /**
   * Create a new unmodifiable collection copy of other collection.
   *
   * @param list list
   * @param <T>  Class
   * @return Collection of type T
   */
  public static <T> Collection<T> unmodifiableCopy( final Collection<? extends T> list ) {
    // The unmodifiable view wraps a private copy, so later changes to the source do not show
    // through.
    return Collections.unmodifiableList( copyList( list ) );
  }

  /**
   * Create a new unmodifiable copy of other list.
   *
   * @param list list
   * @param <T>  Class
   * @return List of type T
   */
  public static <T> List<T> unmodifiableCopyList( final Collection<? extends T> list ) {
    return Collections.unmodifiableList( copyList( list ) );
  }

  /**
   * Create a new, synchronized List.
   *
   * @param values values
   * @param <T>    Class
   * @return List of type T
   */
  public static <T> List<T> newSynchronizedArrayList( final T... values ) {
    // Arrays.asList is copied into an ArrayList, so the result can grow. A null varargs array
    // throws.
    return Collections.synchronizedList( new ArrayList<T>( Arrays.asList( values ) ) );
  }

  /**
   * Create a new List.
   *
   * @param values values
   * @param <T>    Class
   * @return List of type T
   */
  public static <T> List<T> newArrayList( T... values ) {
    return new ArrayList<T>( Arrays.asList( values ) );
  }

  /**
   * Create a new array list with initial capacity.
   *
   * @param initalCap List size
   * @param <T>       Class
   * @return List of type T
   */
  public static <T> List<T> newArrayList( final int initalCap ) {
    return new ArrayList<T>( initalCap );
  }

  /**
   * Create a new list builder.
   *
   * @param <T> list type
   * @return Also see {@link net.lorrerel.common.ListBuilder}
   */
  public static <T> ListBuilder<T> newBuilder() {
    return new ListBuilder<T>();
  }

  /**
   * Create a new list builder.
   *
   * @param initCap     initial capacity
   * @param <T> list type
   * @return Also see {@link net.lorrerel.common.ListBuilder}
   */
  public static <T> ListBuilder<T> newBuilder( int initCap ) {
    return new ListBuilder<T>( initCap );
  }


}
