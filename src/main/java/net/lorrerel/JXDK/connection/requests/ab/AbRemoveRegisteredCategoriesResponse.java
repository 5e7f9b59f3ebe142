/*
 * Empty response type returned once registered categories have been removed.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveRegisteredCategoriesResponse;

public class AbRemoveRegisteredCategoriesResponse extends RemoveRegisteredCategoriesResponse{
}
