/*
 * Exposes single-key properties of AppDataNode objects as typed node attributes, with one shared
 * static instance per property. Reads go through the eval methods to internalGet, which by default
 * casts the raw map value; the creation-date and public-flag instances override it to use typed
 * getters on the map. Writes go through set, which rejects read-only instances and passes the
 * value to internalSet on the node's property store. flush asks the node's properties to flush the
 * key, so later get calls see an up-to-date value.
 */
package net.lorrerel.JXDK.appdata;

import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;
import net.lorrerel.common.Instant;

/**
 * attribute for AppDataNode objects.
 */
public class AppDataAttribute<T> extends DefaultNodeAttribute<T>
{
  /**
   * Overrides internalGet to read through the map's Instant getter instead of the default
   * unchecked cast.
   */
  public static AppDataAttribute<Instant> CREATIONDATE_ATTRIBUTE = new AppDataAttribute<Instant>(AppDataConstants.CREATIONDATE_DIRECT, Instant.class) {

    @Override
    protected Instant internalGet(PropertyMap valueMap, PropertyKey singleKey) throws CommandFailedException
    {
      return valueMap.getInstant(singleKey);
    }
  };

  /**
   * The two-argument constructor makes this instance read-only, so set throws
   * UnsupportedOperationException.
   */
  public static AppDataAttribute<String> CREATORNAME_ATTRIBUTE = new AppDataAttribute<String>(AppDataConstants.CREATORNAME_DIRECT, String.class);

  /**
   * Passing false as the first argument makes this instance writable through set.
   */
  public static AppDataAttribute<String> DESCRIPTION_ATTRIBUTE = new AppDataAttribute<String>(false, AppDataConstants.DESCRIPTION_DIRECT, String.class);

  public static AppDataAttribute<String> DISPLAY_NAME_ATTRIBUTE = new AppDataAttribute<String>(false, AppDataConstants.DISPLAY_NAME_FORWARD, String.class);

  public static AppDataAttribute<String> NAME_ATTRIBUTE = new AppDataAttribute<String>(AppDataConstants.NAME_DIRECT, String.class);

  public static AppDataAttribute<String> SEARCH_CONTENT_ATTRIBUTE = new AppDataAttribute<String>(false, AppDataConstants.SEARCHCONTENT_DIRECT, String.class);

  public static AppDataAttribute<String> PRESENT_CONTENT_ATTRIBUTE = new AppDataAttribute<String>(false, AppDataConstants.PRESETCONTENT_DIRECT, String.class);

  /**
   * Read-only like the creation date, but reads the value through the map's Boolean getter.
   */
  public static AppDataAttribute<Boolean> PUBLIC_STATE_ATTRIBUTE = new AppDataAttribute<Boolean>(AppDataConstants.ISPUBLIC_INHERIT, Boolean.class) {

    @Override
    protected Boolean internalGet(PropertyMap valueMap, PropertyKey singleKey) throws CommandFailedException
    {
      return valueMap.getBoolean(singleKey);
    }

  };

  /**
   * Fixed at construction; isReadOnly returns it and set checks it before writing.
   */
  private final boolean readOnly;

  /**
   * Private constructors mean only this class and its anonymous subclasses can create instances.
   */
  private AppDataAttribute(final PropertyKey singleKey, final Class<T> type)
  {
    this(true, singleKey, type);
  }

  private AppDataAttribute(final boolean readOnly, final PropertyKey singleKey, final Class<T> type)
  {
    super(singleKey, type);
    this.readOnly = readOnly;
  }

  @Override
  public void set(final Node node, final T value) throws CommandFailedException
  {
    // The assert runs only with assertions enabled; otherwise a non-AppDataNode passes the
    // read-only check and then fails the cast below with a ClassCastException.
    assert node instanceof AppDataNode : "not a AppDataNode";
    if (isReadOnly()) throw new UnsupportedOperationException("set " + getSingleKey() + " on " + node);
    internalSet((AppDataNode) node, getSingleKey(), value);
  }

  @Override
  protected T eval(final PropertyMap valueMap, final T defaultValue) throws CommandFailedException
  {
    // A null from internalGet becomes the default, so a missing description read with default ""
    // returns "".
    final T val = internalGet(valueMap, getSingleKey());
    return val == null ? defaultValue : val;
  }

  @Override
  protected T eval(final PropertyMap valueMap) throws CommandFailedException {
    // Without a default, a null from internalGet is returned to the caller unchanged.
    return internalGet(valueMap, getSingleKey());
  }

  @Override
  public boolean isReadOnly() throws CommandFailedException
  {
    return readOnly;
  }

  private PropertyKey getSingleKey()
  {
    // Takes the first element of getKeys(); every read, write and flush in this class uses this
    // one key.
    return getKeys().iterator().next();
  }

  /**
   * forces <code>node</code> to get an up to date value on subsequent
   * {@linkplain #get(net.lorrerel.JXDK.Node)} calls.
   *
   * @param node the node
   * @throws CommandFailedException
   */
  public void flush(final Node node) throws CommandFailedException
  {
    assert node instanceof AppDataNode : "not a AppDataNode";
    node.properties().flush(getSingleKey());
  }

  @SuppressWarnings("unchecked")
  protected T internalGet(final PropertyMap valueMap, final PropertyKey singleKey) throws CommandFailedException
  {
    // The cast to T is unchecked because of erasure, so a stored value of the wrong type fails
    // only where the caller uses it as T.
    return (T) valueMap.get(singleKey);
  }

  protected void internalSet(final AppDataNode node, final PropertyKey singleKey, final T value) throws CommandFailedException
  {
    node.properties().set(singleKey, value);
  }

}
