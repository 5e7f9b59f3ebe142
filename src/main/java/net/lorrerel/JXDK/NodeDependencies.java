package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;

import org.jetbrains.annotations.NonNls;

/**
 * Provides access to a collection of dependencies.
 */
public interface NodeDependencies extends NodeCollection {

	/**
	 * An empty node collection of dependencies.
	 */
	NodeDependencies EMPTY_DEPENDENCIES = new EmptyNodeDependencies();

	/**
	 * Adds multiple dependencies to the list.
	 *
	 * @param 	dependencies 	the dependencies to add.
	 *
	 * @throws  NodeCollectionIsImmutableException if adding is unsupported in this mode.
	 * @throws  CommandFailedException if an error occures
	 */
	void addAll(Collection<? extends Dependency> dependencies) throws CommandFailedException;

	/**
	 * Adds a dependency to the list
	 *
	 * @throws  NodeCollectionIsImmutableException if adding is unsupported in this mode.
	 *
	 * @param ref The dependency to add
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	void add(Dependency ref) throws CommandFailedException;

	/**
	 * Removes multiple dependencies from the list.
	 *
	 * @param 	dependencies 	the dependencies to remove.
	 *
	 * @throws  NodeCollectionIsImmutableException if removing is unsupported in this mode.
	 * @throws  CommandFailedException if an error occures
	 */
	void removeAll(Collection<? extends Dependency> dependencies) throws CommandFailedException;

	/**
	 * Removes a dependency from the list
	 *
	 * @param ref The dependency to remove
	 *
	 * @throws  NodeCollectionIsImmutableException if removing is unsupported in this mode.
	 * @throws  CommandFailedException if an error occures
	 */
	void remove(Dependency ref) throws CommandFailedException;

	/**
	 * Removes all dependencies from the list
	 *
	 * @throws  NodeCollectionIsImmutableException if removing is unsupported in this mode.
	 * @throws  CommandFailedException if an error occures
	 */
	void clear() throws CommandFailedException;

	// -- Returning NodeDependencies among others

	/**
	 * Returns a NodeDependencies collection based upon a selector
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	NodeDependencies type(DependencyType type) throws CommandFailedException;

	/**
	 * Returns a NodeDependencies collection based upon a selector
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	NodeDependencies usage(@NonNls String usage) throws CommandFailedException;

	/**
	 * Returns a NodeDependencies collection based upon a selector
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	NodeDependencies resolve(ResolveParam param) throws CommandFailedException;
	
	/**
	 * Returns a NodeProperties collection based upon a selector
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	NodeProperties properties(Dependency ref) throws CommandFailedException;

	// -- Converter

	/**
	 * Returns a java.util.List representing this collection.
	 * <p/>
	 * If this collection is based upon a query. The query will be run
	 * at the time this method is called.
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	List<Dependency> toList() throws CommandFailedException;

}
