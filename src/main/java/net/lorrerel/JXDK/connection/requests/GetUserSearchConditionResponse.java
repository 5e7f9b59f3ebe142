/*
 * Immutable holder for the search Condition produced for a user; get returns the stored instance
 * unchanged.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.JXDK.search.Condition;

public class GetUserSearchConditionResponse implements Response
{
	private final Condition condition;
	
	public GetUserSearchConditionResponse(Condition condition)
	{
		this.condition = condition;
	}
	
	public Condition get()
	{
		return condition;
	}
	
}
