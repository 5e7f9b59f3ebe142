/*
 * Empty response returned once AbAddCategoriesRequest has written the merged list.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.AddCategoriesResponse;

public class AbAddCategoriesResponse extends AddCategoriesResponse {
	
}
