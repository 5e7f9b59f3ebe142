/*
 * Empty response returned after a property stream is deleted; carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemovePropertyStreamResponse;

public class AbRemovePropertyStreamResponse extends RemovePropertyStreamResponse {
}
