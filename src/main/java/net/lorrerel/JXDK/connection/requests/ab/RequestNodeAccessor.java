/*
 * Exposes one shared NodeAccessor instance to the request classes in this package.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.NodeAccessor;

class RequestNodeAccessor extends NodeAccessor {
	public static final NodeAccessor instance = new RequestNodeAccessor();
}
