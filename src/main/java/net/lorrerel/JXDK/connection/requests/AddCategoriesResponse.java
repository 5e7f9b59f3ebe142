/*
 * Response type for AddCategoriesRequest. It carries no data.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class AddCategoriesResponse
        implements Response {
}
