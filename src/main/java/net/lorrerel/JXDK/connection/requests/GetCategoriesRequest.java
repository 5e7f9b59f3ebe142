package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * {@link Request} to get all available categories from the server
 *
 * @see GetAnnotationsRequest
 *
 */
public abstract class GetCategoriesRequest implements Request<GetCategoriesResponse> {
}
