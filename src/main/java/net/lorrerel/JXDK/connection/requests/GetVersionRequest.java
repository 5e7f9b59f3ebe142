/*
 * File-workflow request that takes a RequestFactory at construction and a time for selecting a
 * version, null until set. node() asks the factory's cache for the DbNode on each call rather than
 * storing a node itself.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Instant;

public abstract class GetVersionRequest implements FileWorkflowRequest<GetVersionResponse>
{
	
	/** Backing field for getter/setter. */
	private Instant time;
	protected final RequestFactory requests;
	
	public GetVersionRequest(RequestFactory requests)
	{
		this.requests = requests;
	}
	
	/** Backing getter for time property. */
	public Instant time()
	{
		return time;
	}
	
	public GetVersionRequest time(Instant time)
	{
		this.time = time;
		return this;
	}
	
	public DbNode node() throws CommandFailedException
	{
		return requests.cached(DbNode.class);
	}
}
