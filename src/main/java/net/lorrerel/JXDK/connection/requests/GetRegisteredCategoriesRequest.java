/*
 * Parameterless request type whose execution yields a GetRegisteredCategoriesResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetRegisteredCategoriesRequest implements Request<GetRegisteredCategoriesResponse>
{
}
