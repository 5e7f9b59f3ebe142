/*
 * Response for moniker resolution that hands the resolved object block to its superclass.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.ObjectBlock;
import net.lorrerel.JXDK.connection.requests.ResolveMonikersResponse;

public class AbResolveMonikersResponse extends ResolveMonikersResponse
{
	public AbResolveMonikersResponse(final ObjectBlock objects)
	{
		super(objects);
	}
}
