/*
 * Holds the label NodeCollection and throws NullPointerException at construction when it is null,
 * so collection() never returns null; only subclasses or same-package code may construct it.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class LabelsResponse implements Response
{
	private final NodeCollection collection;
	
	protected LabelsResponse(NodeCollection collection)
	{
		if (collection == null)
		{
			throw new NullPointerException("collection");
		}
		this.collection = collection;
	}
	
	/**
	 * Returns a label collection, guaranteed non-null.
	 */
	public NodeCollection collection()
	{
		return collection;
	}
}
