/*
 * Request type answered by a CheckMessagesResponse; it adds no settings.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class CheckMessagesRequest implements Request<CheckMessagesResponse> {
}
