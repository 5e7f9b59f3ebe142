/*
 * Presents the dependencies of a database node as a node collection, optionally narrowed to one
 * dependency type and one usage string. The type() and usage() methods return new instances that
 * reuse the node and resolve parameters, while each instance builds its backing collection once in
 * the constructor. Listing runs a visitor command once for each type that applies, and add and
 * remove check a node permission before passing the work to a strategy looked up for the node. The
 * properties of a single dependency are read and written through a nested class that runs named
 * commands on the source node.
 */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.security.AddDependencyPermission;
import net.lorrerel.JXDK.security.RemoveDependencyPermission;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

class DbNodeDependencies implements NodeDependencies {
  private final DbNode node;
  /**
   * Built once at construction from type, usage and param, so an instance's iteration view never
   * changes after it is created.
   */
  private final NodeCollection collection;
  /**
   * Null means no type filter: both listing and the collection then cover every value in
   * DependencyType.VALUES.
   */
  private final DependencyType type;
  /**
   * Null means any usage; usage() rejects an empty string, so a non-null value is never empty.
   */
  private final String usage;
  private final ResolveParam param;

  public DbNodeDependencies(DbNode node) {
    this(node, null, null, null);
  }

  private DbNodeDependencies(DbNode node, DependencyType type, String usage, ResolveParam param) {
    if (node == null)
      throw new NullPointerException("node");
    // With no param given, a fresh ResolveParam is used whose base node is this node.
    if (param == null) {
      param = new ResolveParam();
      param.setBaseNode(node);
    }
    this.node = node;
    this.type = type;
    this.usage = usage;
    this.param = param;

    // Must stay last, because createCollection reads type, usage and param through the getters and
    // would see nulls if it ran before they are assigned.
    this.collection = createCollection();
  }

  public void add(Dependency d) throws CommandFailedException {
    // Single adds go through addAll, so both paths share one permission check and one strategy
    // call.
    addAll(Collections.singletonList(d));
  }

  public void addAll(Collection<? extends Dependency> dependencies) throws CommandFailedException {
    // The permission is checked before the strategy runs, so a refused check stops the call before
    // any dependency is added.
    getDbNode().checkPermission(new AddDependencyPermission());
    getStrategy().addDependencies(getDbNode(), dependencies);
  }

  public void clear() throws CommandFailedException {
    // Takes a fresh list from the server and removes exactly those entries, so clear goes through
    // the same permission check as removeAll.
    removeAll(toList());
  }

  public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException,
      OperationVetoException {
    return getCollection().foreach(handler, command);
  }

  public NodeGenerator reject(NodeFilter filter) {
    return Algorithms.reject(this, filter);
  }

  public void remove(Dependency d) throws CommandFailedException {
    removeAll(Collections.singletonList(d));
  }

  public void removeAll(Collection<? extends Dependency> dependencies) throws CommandFailedException {
    getDbNode().checkPermission(new RemoveDependencyPermission());
    getStrategy().removeDependencies(getDbNode(), dependencies);
  }

  public NodeDependencies resolve(ResolveParam param) throws CommandFailedException {
    // Keeps this instance's type and usage filters but uses a clone of the given param instead of
    // the caller's object.
    return new DbNodeDependencies(getDbNode(), getType(), getUsage(), (ResolveParam) param.clone());
  }

  public NodeGenerator select(NodeFilter filter) {
    return Algorithms.select(this, filter);
  }

  public List<Dependency> toList() throws CommandFailedException {
    return getList();
  }

  public NodeIterator getIterator() {
    return getCollection().getIterator();
  }

  public NodeCollection resolve(Collection<PropertyKey> props) {
    return getCollection().resolve(props);
  }

  public NodeCollection resolve(Collection<PropertyKey> props, int blockSize) {
    return getCollection().resolve(props, blockSize);
  }

  /**
   * Example: an unfiltered instance given a type returns a new filtered instance; the same type,
   * compared by reference, returns this; a different type returns the empty dependencies, since no
   * dependency can match both.
   */
  public NodeDependencies type(DependencyType t) throws CommandFailedException {
    if (t == null)
      throw new NullPointerException();
    if (getType() == null) {
      return new DbNodeDependencies(getDbNode(), t, getUsage(), getParam());
    } else if (getType() == t)
      return this;
    else
      return NodeDependencies.EMPTY_DEPENDENCIES;
  }

  public NodeDependencies usage(String u) throws CommandFailedException {
    if (u == null)
      throw new NullPointerException();
    if (u.length() == 0)
      throw new IllegalArgumentException("usage is empty");
    // Narrowing works as in type(): it is set when unset, kept when equal by equals(), and a
    // conflicting usage gives the empty dependencies.
    if (getUsage() == null) {
      return new DbNodeDependencies(getDbNode(), getType(), u, getParam());
    } else if (getUsage().equals(u))
      return this;
    else
      return NodeDependencies.EMPTY_DEPENDENCIES;
  }

  public NodeProperties properties(Dependency dependency) throws CommandFailedException {
    if (dependency == null)
      throw new NullPointerException();
    // Fetches the full list from the server on every call and relies on Dependency.equals to check
    // membership.
    if (!toList().contains(dependency))
      throw new IllegalArgumentException("Dependency not in list");
    return new DependencyProperties(node, dependency);
  }

  private void fillList(DependencyType type, ArrayList<Dependency> dependencies) throws CommandFailedException {
    ObjectMoniker source = getSource();
    // The command filters by the node's own moniker as source, the given type and this instance's
    // usage, which may be null.
    EnumDependenciesCommand cmd = new EnumDependenciesCommand(source, type, usage);
    try {
      cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
    } catch (OperationVetoException e) {
      // A veto is not expected when running with the null response handler, so one is rethrown as
      // an AssertionError and not declared.
      throw new AssertionError(e);
    }
    // Appends to the caller's list, so getList builds one combined list across several calls.
    dependencies.addAll(cmd.getResult());
  }

  /**
   * Only database items are handled, and the result comes from a single enumDependencies request
   * chain.
   */
  private static class EnumDependenciesCommand extends AbstractVisitorCommand<List<Dependency>> {
    private final String usage;
    private final DependencyType type;
    private final ObjectMoniker sourceMoniker;

    public EnumDependenciesCommand(final ObjectMoniker sourceMoniker, final DependencyType type, final String usage) {
      this.sourceMoniker = sourceMoniker;
      this.type = type;
      this.usage = usage;
    }

    @Override
    public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
      setResult(getNodeAccessor().requests(node).enumDependencies()
          .sourceMoniker(sourceMoniker).type(type).usage(usage).execute().dependencies());
    }
  }

  private List<Dependency> getList() throws CommandFailedException {
    ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
    if (getType() == null) {
      // Without a type filter, one server request is made per dependency type, and the results are
      // concatenated in VALUES order.
      for (DependencyType type : DependencyType.VALUES) {
        fillList(type, dependencies);
      }
    } else {
      fillList(getType(), dependencies);
    }
    return dependencies;
  }

  private NodeCollection getCollection() {
    return collection;
  }

  private NodeCollection createCollection() {
    NodeCollection collection;
    if (getType() == null) {
      // The list is sized to the number of types, because exactly one child collection is added
      // for each.
      List<NodeCollection> composite = new ArrayList<NodeCollection>(DependencyType.VALUES.size());
      for (DependencyType type : DependencyType.VALUES) {
        composite.add(createCollection(type));
      }
      collection = new CompositeNodeCollection(composite);
    } else {
      collection = createCollection(getType());
    }
    return collection;
  }

  private NodeCollection createCollection(final DependencyType type) {
    return new DependencyNodeCollection(getDbNode(), getParam(), getUsage(), type);
  }

  private DbNode getDbNode() {
    return node;
  }

  private DependencyType getType() {
    return type;
  }

  private String getUsage() {
    return usage;
  }

  /**
   * A new moniker is built from the node on each call and is not cached.
   */
  private ObjectMoniker getSource() throws CommandFailedException {
    return new ObjectMoniker(node);
  }

  private ResolveParam getParam() {
    return param;
  }

  private DependencyStrategy getStrategy() throws CommandFailedException {
    // The strategy is looked up again on every add or remove instead of being stored.
    return DependencyStrategy.getStrategy(getDbNode());
  }

  @Override
  public String toString() {
    return new ToStringHelper(this).append("node", node).append("type", type).append("usage", usage).append("param",
        param).toString();
  }

  /**
   * Reads and writes the properties of one dependency with no cache, naming the dependency by its
   * source, target, type and usage. isLowLatency always returns false, because every access calls
   * the server.
   */
  private static class DependencyProperties extends AbstractNodeProperties {
    private final DbNode source;
    private final Dependency dependency;

    public DependencyProperties(DbNode source, Dependency dependency) {
      if (source == null || dependency == null)
        throw new NullPointerException();
      this.source = source;
      this.dependency = dependency;
    }

    public PropertyMap getAllCustom() {
      throw new UnsupportedOperationException();
    }

    @Override
    protected PropertyList getProperties(Collection<PropertyKey> keys) throws CommandFailedException {
      PropertyList props = new PropertyList();
      // Sends a key-only list, and the server's values are read back from the same parameter name.
      props.putAllKeys(keys);

      ParamList params = addDefaultParams(new ParamList());
      params.add("DependencyPropertiesList", props);

      ParamList outParams = source.runCommand(null, "GetDependencyProperties", params);
      return (PropertyList) outParams.get("DependencyPropertiesList");
    }

    @Override
    public boolean isLowLatency(PropertyKey key) {
      return false;
    }

    @Override
    protected void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
      ParamList params = addDefaultParams(new ParamList());
      // Wraps the caller's map as unmodifiable, so it cannot be changed through the value placed
      // in the command parameters.
      params.add("DependencyPropertiesList", PropertyList.wrap(Collections.unmodifiableMap(valueList)));

      source.runCommand(null, "SetDependencyProperties", params);
    }

    private ParamList addDefaultParams(@NonNls ParamList params) throws CommandFailedException {
      params.add("SourceMoniker", new ObjectMoniker(source).toString());
      params.add("TargetMoniker", dependency.getTargetMoniker().toString());
      // The type is sent as its integer form from toInt().
      params.add("DependencyType", dependency.getType().toInt());
      params.add("DependencyUsage", dependency.getUsage());
      return params;
    }

    @Override
    public String toString() {
      return new ToStringHelper(this).append("source", source).append("dependency", dependency).toString();
    }

    @Override
    protected TypeConverter getTypeConverter() {
      ProjectConnection connection = source.getConnection();
      // Returns null when the node has no connection.
      return connection == null ? null : connection.getTypeConverter();
    }
  }
}
