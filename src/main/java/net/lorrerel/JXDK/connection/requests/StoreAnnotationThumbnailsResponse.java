/*
 * Concrete Response with no state, returned for StoreAnnotationThumbnailsRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class StoreAnnotationThumbnailsResponse implements Response {
}
