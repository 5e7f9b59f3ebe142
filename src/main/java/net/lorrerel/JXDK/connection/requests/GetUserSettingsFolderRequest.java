/*
 * Deprecated request carrying only a user name, set through a chaining setter and null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

@Deprecated
public abstract class GetUserSettingsFolderRequest implements Request<GetUserSettingsFolderResponse>
{
	
	private String userName;
	
	public String userName()
	{
		return userName;
	}
	
	public GetUserSettingsFolderRequest userName(String userName)
	{
		this.userName = userName;
		return this;
	}
	
}
