/*
 * Abstract Response with no members of its own, left for subclasses to extend.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class SetSettingsResponse implements Response {}
