/*
 * Declares no members; it only serves as the category removal request's result type.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class RemoveRegisteredCategoriesResponse implements Response {
    
}
