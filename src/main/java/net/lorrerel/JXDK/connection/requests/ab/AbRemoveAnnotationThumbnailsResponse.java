package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveAnnotationThumbnailsResponse;

/**
 * Empty response returned after annotation thumbnails are removed; carries no data.
 */
public class AbRemoveAnnotationThumbnailsResponse extends RemoveAnnotationThumbnailsResponse {
}
