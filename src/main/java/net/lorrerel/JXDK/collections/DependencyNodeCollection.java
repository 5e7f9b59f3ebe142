/*
 * Supplies, in blocks, the nodes that a source node's dependencies point to. Each block iterator
 * asks the source node for its dependencies of the given type, narrowed to one usage when a usage
 * is set. It takes each dependency's target moniker and hands the list to MonikerBlockIterator.
 * That class sorts the list and resolves the monikers block by block with the stored ResolveParam.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeDependencies;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.ToStringHelper;

/**
 * Implementation of a NodeCollection that fetches the targets of the dependencies of a Node.
 */
public class DependencyNodeCollection extends AbstractNodeCollection {
    /**
     * Property keys for dependency data, all built with the same second argument 0.
     */
    public static final PropertyKey SOURCE_MONIKER = PropertyKey.get("SourceMoniker", 0);
    public static final PropertyKey TARGET_MONIKER = PropertyKey.get("TargetMoniker", 0);
    /**
     * DEPENDENCYPAYLOAD_DIRECT and DEPENDENCY_PAYLOAD are built from identical arguments.
     */
    public static final PropertyKey DEPENDENCYPAYLOAD_DIRECT = PropertyKey.get("DependencyPayload", 0);
    
    public static final PropertyKey DEPENDENCY_TYPE = PropertyKey.get("DependencyType", 0);
    public static final PropertyKey DEPENDENCY_USAGE = PropertyKey.get("DependencyUsage", 0);
    public static final PropertyKey DEPENDENCY_PAYLOAD = PropertyKey.get("DependencyPayload", 0);

    private final Node source;
    private final ResolveParam resolveParam;
    private final String usage;
    private final DependencyType type;

    /**
     * source, resolveParam and type are required. usage may be null, in which case dependencies of
     * every usage are taken.
     */
    public DependencyNodeCollection(Node source, ResolveParam resolveParam, String usage, DependencyType type) {
        if (source == null) throw new NullPointerException("source");
        if (resolveParam == null) throw new NullPointerException("param");
        if (type == null) throw new NullPointerException("type");
        this.resolveParam = resolveParam;
        this.source = source;
        this.usage = usage;
        this.type = type;
    }
    
    @Override
    public BlockIterator getBlockIterator() {
        // Each call gives a fresh iterator with its own position and moniker list, so the
        // dependencies are read again for each iteration.
        return new DependencyIterator();
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("resolveParam", resolveParam)
            .append("source", source)
            .append("usage", usage)
            .append("type", type)
            .toString();
    }

    private class DependencyIterator extends MonikerBlockIterator {
        public DependencyIterator() {
            super(resolveParam);
        }
        
        @Override
        protected List<ObjectMoniker> getMonikerList() throws CommandFailedException {
            // The type filter is always applied; the usage filter is applied only when a usage is
            // set.
            NodeDependencies dep = source.dependencies().type(type);
            if (usage != null) {
                dep = dep.usage(usage);
            }
            List<Dependency> dependencyList = dep.toList();
            // This is a modifiable ArrayList because MonikerBlockIterator sorts the returned list
            // in place.
            List<ObjectMoniker> result = new ArrayList<ObjectMoniker>(dependencyList.size());
            for (Dependency d : dependencyList) {
                result.add(d.getTargetMoniker());
            }
            return result;
            
        }
    }
}
