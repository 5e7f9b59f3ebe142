/*
 * Version response type for this request family; it adds nothing to GetVersionResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.GetVersionResponse;

public class AbGetVersionResponse extends GetVersionResponse {

}
