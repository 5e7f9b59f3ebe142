/*
 * Request type answered by a ChildrenResponse; it defines no parameters.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class ChildrenRequest implements Request<ChildrenResponse> { }
