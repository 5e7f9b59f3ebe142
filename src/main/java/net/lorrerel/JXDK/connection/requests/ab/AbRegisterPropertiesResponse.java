/*
 * Empty response returned after properties are registered; carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RegisterPropertiesResponse;

public class AbRegisterPropertiesResponse extends RegisterPropertiesResponse {
}
