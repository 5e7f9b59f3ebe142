package net.lorrerel.common;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builder implementation for {@link java.util.Map} instances.
 * Code example:<br/>
 * <code>Map&lt;String, Integer&gt; map = new MapBuilder&lt;String, Integer&gt;().put("a", 1).put("b", 2).create();</code>
 *
 * @param <K> The type of the keys of the maps created with this builder.
 * @param <V> The type of the values of the maps created with this builder.
 * @see ListBuilder
 */
public class MapBuilder<K, V> {
  /** Cached map */
  private Map<K, V> map;

  /**
   * Create new MapBuilder with an empty internal {@link HashMap}.
   */
  public MapBuilder() {
    // HashMap allows null keys and values. putNullSafe only drops null values, never null keys.
    this( new HashMap<K, V>() );
  }

  protected MapBuilder( Map<K, V> map ) {
    this.map = map;
  }

  /**
   * Associates the value with the key.
   *
   * @return a reference to itself for method chaining
   */
  public MapBuilder<K, V> put( K key, V value ) {
    checkMap();
    map.put( key, value );
    return this;
  }

  /**
   * Associates the value with the key, unless the value is null.
   *
   * @return a reference to itself for method chaining
   */
  public MapBuilder<K, V> putNullSafe( K key, V value ) {
    checkMap();
    // A null value leaves any existing entry for the key in place rather than removing it.
    if( value != null ) map.put( key, value );
    return this;
  }

  /**
   * Associates the values with their keys, leaving out the null values.
   *
   * @return a reference to itself for method chaining
   */
  public MapBuilder<K, V> putAllNullSafe( Map<? extends K, ? extends V> entries ) {
    // An empty argument never reaches checkMap, so this does not throw after create.
    for( Map.Entry<? extends K, ? extends V> entry : entries.entrySet() ) {
      putNullSafe( entry.getKey(), entry.getValue() );
    }
    return this;
  }

  /**
   * Return an immutable {@link Map} with the added entries.  This MapBuilder cannot be used after calling this method.
   *
   * @throws IllegalStateException thrown if this method was already called
   */
  public Map<K, V> create() {
    checkMap();
    // The unmodifiable map is a view of the builder's map. Dropping the reference keeps later puts
    // from changing the map that was returned.
    final Map<K, V> result = Collections.unmodifiableMap( map );
    map = null;
    return result;
  }

  private void checkMap() {
    if( map == null ) throw new IllegalStateException( "Map already detached" );
  }

  /**
   * Builds maps sorted by the natural order of their keys.
   */
  public static class SortedMapBuilder<K, V> extends MapBuilder<K, V> {
    public SortedMapBuilder() {
      // A TreeMap with natural order needs comparable keys and rejects null keys.
      super( new TreeMap<K, V>() );
    }
  }

  /**
   * Builds maps with enum keys.
   */
  public static class EnumMapBuilder<K extends Enum<K>, V> extends MapBuilder<K, V> {
    public EnumMapBuilder( Class<K> keyType ) {
      // EnumMap rejects null keys and iterates in the ordinal order of the keys.
      super( new EnumMap<K, V>( keyType ) );
    }
  }
}
