/*
 * Latest-version response type used by the requests of this connection type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.GetLatestVersionResponse;

public class AbGetLatestVersionResponse extends GetLatestVersionResponse {

}
