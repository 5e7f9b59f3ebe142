package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * {@link Request} to get multiple annotations from the server.
 *
 */
public abstract class GetAnnotationsRequest implements Request<GetAnnotationsResponse> {
    /**
     * true if thumbnails should be retrieved as well, false otherwise
     */
    private boolean retrieveThumbnails;

    /**
     *
     * @return true if thumbnails should be retrieved as well, false otherwise
     */
    public boolean isRetrieveThumbnails() {
        // False by default, so thumbnails are only fetched when asked for.
        return retrieveThumbnails;
    }

    /**
     * Sets if thumbnails should be retrieved as well
     *
     * @param retrieveThumbnails
     *            true if thumbnails should be retrieved as well
     */
    public GetAnnotationsRequest setRetrieveThumbnails(boolean retrieveThumbnails) {
        // Returns this so the call can be chained.
        this.retrieveThumbnails = retrieveThumbnails;
        return this;
    }
}
