/*
 * Property-information response for this connection type, adding nothing to its parent.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.GetPropertyInfoResponse;

public class AbGetPropertyInfoResponse extends GetPropertyInfoResponse {

}
