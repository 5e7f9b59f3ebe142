/*
 * Request type with no fields, bound to ReadAnnotationThumbnailsResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class ReadAnnotationThumbnailsRequest implements Request<ReadAnnotationThumbnailsResponse> {

}
