/*
 * Dependency collection that always holds nothing. Query and filter calls (resolve, select,
 * reject, type, usage) return the same instance, iteration and foreach delegate to
 * EMPTY_COLLECTION, and toList gives an empty list. Every mutating call throws
 * UnsupportedOperationException, so callers can chain filters on it but cannot change it.
 */
package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.collections.NodeIterator;

class EmptyNodeDependencies implements NodeDependencies
    {

	@Deprecated
    public NodeIterator getIterator()
        {
        return EMPTY_COLLECTION.getIterator();
        }

    /**
     * There is nothing to resolve, so both resolve overloads ignore props and blockSize and return
     * this.
     */
    public net.lorrerel.JXDK.collections.NodeCollection resolve(final Collection<PropertyKey> props) 
    	{
		return this;
		}

	public net.lorrerel.JXDK.collections.NodeCollection resolve(final Collection<PropertyKey> props, final int blockSize) 
		{
		return this;
		}

    public <T> net.lorrerel.JXDK.collections.GeneratorResult<T> foreach(final ResponseHandler handler, 
    		final net.lorrerel.JXDK.commands.Command<T> command)
            throws CommandFailedException, OperationVetoException
        {
        return EMPTY_COLLECTION.foreach(handler, command);
        }

    /**
     * Filtering an empty set leaves it empty, so the filter is never applied.
     */
    public net.lorrerel.JXDK.collections.NodeGenerator select(final net.lorrerel.JXDK.filters.NodeFilter filter) 
    	{
    	return this;
    	}

    public net.lorrerel.JXDK.collections.NodeGenerator reject(final net.lorrerel.JXDK.filters.NodeFilter filter) 
    	{
    	return this;
    	}

	/**
	 * Adding, removing and clearing are rejected even for an empty argument, because this instance
	 * stays empty.
	 */
	public void addAll(final Collection<? extends net.lorrerel.JXDK.ref.Dependency> otherDeps)
		throws net.lorrerel.JXDK.CommandFailedException
		{
		throw new UnsupportedOperationException();
		}

	public void add(final net.lorrerel.JXDK.ref.Dependency d)
		throws net.lorrerel.JXDK.CommandFailedException
		{
		throw new UnsupportedOperationException();
		}

	public void removeAll(final Collection<? extends net.lorrerel.JXDK.ref.Dependency> otherDeps)
		throws net.lorrerel.JXDK.CommandFailedException
		{
		throw new UnsupportedOperationException();
		}

	public void remove(final net.lorrerel.JXDK.ref.Dependency d)
		throws net.lorrerel.JXDK.CommandFailedException
		{
		throw new UnsupportedOperationException();
		}

	public void clear()
		throws net.lorrerel.JXDK.CommandFailedException
		{
		throw new UnsupportedOperationException();
		}

	public NodeDependencies type(final net.lorrerel.JXDK.ref.DependencyType type) 
		throws net.lorrerel.JXDK.CommandFailedException
		{
		return this;
		}

	public NodeDependencies usage(final String usage) 
		throws net.lorrerel.JXDK.CommandFailedException
		{
		return this;
		}

	public NodeDependencies resolve(final net.lorrerel.JXDK.params.ResolveParam param) 
		throws net.lorrerel.JXDK.CommandFailedException
		{
		return this;
		}

	/**
	 * No dependency is ever a member, so every argument, null included, is rejected.
	 */
	public NodeProperties properties(final net.lorrerel.JXDK.ref.Dependency dep)
		{
		throw new IllegalArgumentException("Dependency not part of list");
		}

	/**
	 * Collections.emptyList is immutable, so callers cannot add to the result either.
	 */
	public List<net.lorrerel.JXDK.ref.Dependency> toList() 
		throws net.lorrerel.JXDK.CommandFailedException
		{
		return Collections.emptyList();
		}
    }
