/*
 * Empty response returned by AbStoreAnnotationThumbnailsRequest; it carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsResponse;

public class AbStoreAnnotationThumbnailsResponse extends StoreAnnotationThumbnailsResponse
{
}
