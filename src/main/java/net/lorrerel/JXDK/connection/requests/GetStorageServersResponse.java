/*
 * Holds storage server names in a private HashSet copy of the given set and hands callers only a
 * read-only view, so the held names can't change after construction.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.connection.Response;

public class GetStorageServersResponse implements Response
{
	
	private final Set<String> storageServers;
	
	public GetStorageServersResponse(Set<String> storageServers)
	{
		// A null set is rejected up front; an empty set is accepted.
		if (storageServers == null)
		{
			throw new IllegalArgumentException("storageServers");
		}
		this.storageServers = new HashSet<String>(storageServers);
	}
	
	/**
	 * @return an unmodifiable set of storage server names
	 */
	public Set<String> storageServers()
	{
		return Collections.unmodifiableSet(storageServers);
	}
}
