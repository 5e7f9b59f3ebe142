/*
 * Empty response returned once AbAddRegisteredCategoriesRequest has written the project list.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.AddRegisteredCategoriesResponse;

public class AbAddRegisteredCategoriesResponse extends AddRegisteredCategoriesResponse {
	
}
