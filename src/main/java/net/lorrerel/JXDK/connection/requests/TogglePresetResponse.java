/*
 * Abstract Response with no members, typed as the reply to TogglePresetRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class TogglePresetResponse implements Response {
}
