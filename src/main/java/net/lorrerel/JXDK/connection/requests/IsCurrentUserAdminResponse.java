/*
 * Abstract response holding a single admin flag, fixed at construction and read through isAdmin.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class IsCurrentUserAdminResponse implements Response
{
	private boolean admin;
	
	public IsCurrentUserAdminResponse(boolean isAdmin)
	{
		this.admin = isAdmin;
	}
	
	public boolean isAdmin()
	{
		return admin;
	}
}
