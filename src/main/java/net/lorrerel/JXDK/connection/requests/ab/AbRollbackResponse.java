/*
 * Rollback response that AbRollbackRequest fills with the new version handle.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RollbackResponse;

public class AbRollbackResponse extends RollbackResponse
{
	public AbRollbackResponse()
	{
		super();
		
	}
}
