/*
 * Carries a user name and a returnGroups flag as fluent properties. Each setter returns this for
 * chaining; the name defaults to null and the flag to false.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetUserSearchConditionRequest implements Request<GetUserSearchConditionResponse>
{
	
	private String userName;
	private boolean returnGroups;
	
	public String userName()
	{
		return userName;
	}
	
	public GetUserSearchConditionRequest userName(String userName)
	{
		this.userName = userName;
		return this;
	}
	
	public boolean returnGroups()
	{
		return returnGroups;
	}
	
	public GetUserSearchConditionRequest returnGroups(boolean returnGroups)
	{
		this.returnGroups = returnGroups;
		return this;
	}
	
}
