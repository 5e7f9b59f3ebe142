/*
 * Send-message response carrying the handle the server returned for the sent message.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.SendMessageResponse;

public class AbSendMessageResponse extends SendMessageResponse
{
	public AbSendMessageResponse(final Handle handle)
	{
		super(handle);
	}
}
