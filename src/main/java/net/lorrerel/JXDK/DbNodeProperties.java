/*
 * Reads and writes a database node's properties through a property cache placed in front of the
 * project connection. Each read looks in the cache under the cache's monitor and records a hit or
 * miss in CacheStatistics. If any key is missing, one server call fetches the missing keys
 * together with the prefetch keys from the statistics, and all results go into the cache. Writes
 * check a permission per key, send the whole map in one call, then flush all related keys and
 * cache the new value. direct() gives a view that shares the cache but always reads from the
 * server.
 */
package net.lorrerel.JXDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.cache.SimplePropertyCache;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.security.RenamePermission;
import net.lorrerel.JXDK.security.SetPropertyPermission;
import net.lorrerel.common.ToStringHelper;

class DbNodeProperties extends AbstractNodeProperties {
  /**
   * Every access to this cache synchronizes on it, and a direct instance's DirectPropertyCache
   * also locks the cache it wraps.
   */
  private final PropertyCache cache;
  private final DbNode node;
  private final CacheStatistics cacheStats;
  /**
   * Null until getServerResultKey first runs, after which it holds the node's link-redirection
   * capability for the life of this instance.
   */
  private Boolean linkCapable;

  public DbNodeProperties(final DbNode node) {
    this(node, CacheStatistics.DEFAULT_INSTANCE);
  }

  public DbNodeProperties(final DbNode node, final CacheStatistics cacheStats) {
    this(node, new SimplePropertyCache(), cacheStats);
  }

  protected DbNodeProperties(final DbNode node, final PropertyCache cache, final CacheStatistics cacheStats) {
    if (node == null || cache == null || cacheStats == null)
      throw new NullPointerException();
    this.node = node;
    this.cache = cache;
    this.cacheStats = cacheStats;
  }

  protected final DbNode getNode() {
    return node;
  }

  public PropertyMap getAllCustom() throws CommandFailedException {
    try {
      EnumPropertiesCommand cmd = new EnumPropertiesCommand();
      // The null response handler and any veto are handled as in the dependency listing, and every
      // enumerated value is also cached.
      PropertyMap props = cmd.execute(null, node);

      synchronized (cache) {
        for (Map.Entry<PropertyKey, Object> entry : props.entrySet())
          cache.add(entry.getKey(), entry.getValue());
      }
      return props;
    } catch (OperationVetoException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  protected Object getProperty(PropertyKey key) throws CommandFailedException {
    Object value;
    synchronized (cache) {
      value = cache.get(key);
    }
    // A hit is recorded here; a miss is recorded inside getProperties, so each single-key lookup
    // is counted exactly once.
    if (value == PropertyCache.NOT_IN_CACHE) {
      value = getProperties(Collections.singletonList(key)).get(key);
    } else
      updateCacheStatistics(key, true);
    return value;
  }

  @Override
  protected Map<PropertyKey, Object> getProperties(Collection<PropertyKey> keys) throws CommandFailedException {
    PropertyList result = new PropertyList(getTypeConverter());
    synchronized (cache) {
      // Misses come back from getAll marked as NOT_IN_CACHE, and the loop below relies on that
      // marker to find them.
      result.putAll(cache.getAll(keys));
    }
    Set<PropertyKey> propList = new HashSet<PropertyKey>();
    for (PropertyKey key : keys) {
      Object value = result.get(key);
      updateCacheStatistics(key, value != PropertyCache.NOT_IN_CACHE);
      if (value == PropertyCache.NOT_IN_CACHE) {
        propList.add(key);
      }
    }

    if (!propList.isEmpty()) {
      // Prefetch keys are added only when at least one key missed, so an all-hit read makes no
      // server call; the set merges duplicates between the two groups.
      propList.addAll(getPrefetchProperties());
      getPropertiesFromServer(keys, propList, result);
    }
    return result;
  }

  @Override
  protected Map<PropertyKey, Object> getCachedProperties(Collection<PropertyKey> keys) {
    synchronized (cache) {
      return cache.getAll(keys);
    }
  }

  private void getPropertiesFromServer(Collection<PropertyKey> keys, Collection<PropertyKey> requestProps, Map<PropertyKey, Object> result) throws CommandFailedException {
    // Requests one node handle and takes the first map of the result.
    PropertyMap propValues = getConnection().getProperties(Collections.singletonList(node.getHandle()),
        requestProps).get(0);
    // Caches every requested key, prefetch keys included, so later reads of those keys are hits.
    addToCache(requestProps, propValues);
    for (PropertyKey key : keys) {
      // Only misses are overwritten. Each value is read under the server result key but stored
      // under the caller's key, so a forwarding key on a server without link redirection is filled
      // from its unflagged form.
      if (result.get(key) == PropertyCache.NOT_IN_CACHE) {
        PropertyKey requestKey = getServerResultKey(key);
        result.put(key, propValues.get(requestKey));
      }
    }
  }

  @Override
  public void flush(PropertyKey key) throws CommandFailedException {
    synchronized (cache) {
      cache.flush(key);
      // Also flushes the keys the connection reports as related, so dependent cached values are
      // not left behind.
      cache.flushAll(node.getConnection().getRelatedPropertyKeys(Collections.singleton(key)));
    }
  }

  @Override
  public void flushAll(Collection<PropertyKey> keys) throws CommandFailedException {
    synchronized (cache) {
      cache.flushAll(keys);
      cache.flushAll(node.getConnection().getRelatedPropertyKeys(keys));
    }
  }

  @Override
  public void flushAll() throws CommandFailedException {
    synchronized (cache) {
      // Clears the whole cache without asking the connection for related keys.
      cache.flushAll();
    }
  }

  @Override
  public boolean isLowLatency(PropertyKey key) {
    synchronized (cache) {
      // Reports only whether a value is cached now, and records nothing in the statistics.
      return cache.get(key) != PropertyCache.NOT_IN_CACHE;
    }
  }

  @Override
  public void remove(PropertyKey key) throws CommandFailedException {
    removeAll(Collections.singletonList(key));
  }

  @Override
  public void removeAll(Collection<PropertyKey> keys) throws CommandFailedException {
    try {
    // Keys with no property info are skipped. Streamed properties are removed one at a time, and
    // the rest are collected as key-only entries and sent through setProperties.
    final Map<PropertyKey, NodeProperties> propInfo = GetPropertyInfoCommand.create(keys).executeGetPropertyInfo(
        new ResponseHandler(), getNode());
    PropertyList list = new PropertyList(keys.size());
    for (PropertyKey key : keys) {
      NodeProperties propFlags = propInfo.get(key);
      if (propFlags != null) {
        if (GetPropertyInfoCommand.isStreamedProperty(propFlags))
          removeStreamedProperty(key);
        else
          list.putKey(key);
      }

    }
    // Skips the server call when every key was streamed or unknown.
    if (!list.isEmpty())
      setProperties(list);
    } catch (OperationVetoException e) {
      throw new AssertionError(e);
    }
  }

  protected void removeStreamedProperty(final PropertyKey key) throws CommandFailedException {
    // The permission is checked with a null value, the same form a removal uses.
    node.checkPermission(new SetPropertyPermission(key, null));
    node.requests().removePropertyStream().key(key).execute();
  }

  @Override
  public InputStream getInputStream(final PropertyKey key) throws CommandFailedException {
    return node.requests().propertyInputStream().key(key).execute().stream();
  }

  @Override
  public OutputStream getOutputStream(final PropertyKey key) throws CommandFailedException {
    return node.requests().propertyOuputStream().key(key).execute().stream();
  }

  private boolean isDirect() {
    return cache instanceof DirectPropertyCache;
  }

  @Override
  public NodeProperties direct() {
    // Calling direct() on a direct instance returns that instance, so views are not wrapped twice.
    if (isDirect())
      return this;
    else
      return createDirectInstance();
  }

  @Override
  protected TypeConverter getTypeConverter() {
    ProjectConnection connection = node.getConnection();
    // Falls back to the default converter when there is no connection, whereas the dependency
    // properties return null in that case.
    return connection == null ? TypeConverters.defaultConverter() : connection.getTypeConverter();
  }

  protected NodeProperties createDirectInstance() {
    // Shares the same underlying cache, and uses null statistics so that direct reads do not
    // affect hit counts or prefetch choices.
    return new DbNodeProperties(getNode(), new DirectPropertyCache(cache), CacheStatistics.NULL_INSTANCE);
  }

  protected ProjectConnection getConnection() throws CommandFailedException {
    return node.getConnection();
  }

  @Override
  protected void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
    for (Map.Entry<PropertyKey, ?> entry : valueList.entrySet()) {
      final PropertyKey key = entry.getKey();
      // Renaming needs RenamePermission, and any other key needs SetPropertyPermission with its
      // new value. Every key is checked before the single server call below.
      if (key.getPropertyName().equals("Name"))
        node.checkPermission(new RenamePermission());
      else
        node.checkPermission(new SetPropertyPermission(key, entry.getValue()));
    }

    getConnection().setProperties(Collections.singletonMap(node.getHandle(), valueList));

    for (Map.Entry<PropertyKey, ?> entry : valueList.entrySet()) {
      final PropertyKey key = entry.getKey();
      final Object value = entry.getValue();

      synchronized (cache) {
        // remove other languages
        Collection<PropertyKey> keys = new HashSet<PropertyKey>(PropertyKey.getAllKeys(key.getPropertyName()));
        keys.addAll(node.getConnection().getRelatedPropertyKeys(keys));
        cache.flushAll(keys);
        // add new value to cache
        if (value != null && !value.equals("")) {
          cache.add(key.deriveKey(0, PropertyKey.INHERIT), value);
          cache.add(key.deriveKey(PropertyKey.INHERIT, 0), value);
        }
      }
    }
  }

  @Override
  public void addToCache(Collection<PropertyKey> keys, Map<PropertyKey, ?> props) throws CommandFailedException {
    synchronized (cache) {
      for (PropertyKey propKey : keys) {
        // The value is looked up under the server result key but cached under the key the caller
        // asked for.
        PropertyKey requestKey = getServerResultKey(propKey);
        Object propValue = props.get(requestKey);
        cache.add(propKey, propValue);
      }
    }
  }

  private PropertyKey getServerResultKey(PropertyKey propKey) throws CommandFailedException {
    PropertyKey requestKey;
    if (linkCapable == null) {
      linkCapable = node.hasCapability(CapabilityType.LINK_REDIRECTION_CAPABLE);
    }

    // servers without link redirection get the key with flag 0x10 cleared
    if ((propKey.getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0 && !linkCapable) {
      requestKey = propKey.deriveKey(0, PropertyKey.FORWARD_TO_TARGET);
    } else
      requestKey = propKey;
    return requestKey;
  }

  private List<PropertyKey> getPrefetchProperties() {
    return getCacheStatistics().getPrefetchProperties();
  }

  private CacheStatistics getCacheStatistics() {
    return cacheStats;
  }

  private void updateCacheStatistics(final PropertyKey key, final boolean hit) {
    cacheStats.cacheRequest(key, hit);
  }

  @Override
  public String toString() {
    // Locks the cache because its contents are included in the string.
    synchronized(cache) {
      return new ToStringHelper(this).append("node", node).append("cache", cache).append("cacheStats", cacheStats).toString();  
    }
  }

  /**
   * Forwards adds to the wrapped cache but treats every read as a miss and ignores flushes. A
   * direct view therefore always fetches from the server, fills the shared cache, and never evicts
   * anything from it.
   */
  private static class DirectPropertyCache implements PropertyCache {
    private final PropertyCache inner;

    public DirectPropertyCache(PropertyCache inner) {
      this.inner = inner;
    }

    public void add(final PropertyKey key, final Object value) {
      // Locks the same cache that the owning non-direct instance synchronizes on, so these adds
      // are serialized with that instance's access.
      synchronized(inner) {
        inner.add(key, value);
      }
    }

    public void compact() {
    }

    public void flush(final PropertyKey key) {
    }

    public void flushAll() {
    }

    public void flushAll(final Collection<PropertyKey> keys) {
    }

    public Object get(final PropertyKey prop) {
      return PropertyCache.EMPTY_CACHE.get(prop);
    }

    public Map<PropertyKey, Object> getAll(final Collection<PropertyKey> keys) {
      return PropertyCache.EMPTY_CACHE.getAll(keys);
    }
  }

  /**
   * Enumerates all properties of a node. A referenced asset's direct properties are wrapped with
   * the ab converter, a database item is asked through an enumProperties request, and labels,
   * messages and versions are rejected.
   */
  private static class EnumPropertiesCommand extends AbstractVisitorCommand<PropertyMap> {

    @Override
    public void visitReferencedAsset(final ReferencedAssetNode node) throws CommandFailedException,
        OperationVetoException {
      setResult(PropertyList.wrap(node.getDirectProperties(), TypeConverters.abConverter()));
    }

    @Override
    public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
      final PropertyList propList = node.requests().enumProperties().execute().list();
      setResult(PropertyList.unmodifiablePropertyMap(propList));
    }

    @Override
    public void visitLabel(LabelNode node) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void visitMessage(MessageNode node) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void visitVersion(VersionNode node) {
      throw new UnsupportedOperationException();
    }

  }
}
