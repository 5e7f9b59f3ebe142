package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.connection.Request;

/**
 * Request that stores annotation thumbnails.
 */
public abstract class StoreAnnotationThumbnailsRequest
        implements Request<StoreAnnotationThumbnailsResponse> {
    /**
     * Null until setAnnotations is called, so getAnnotations would fail before then.
     */
    private List<AnnotationInfo> annotations;

    /**
     * Sets the annotations.
     *
     * @param annotations The annotations. Cannot be null.
     * @return This request.
     * @throws NullPointerException If annotations is null.
     */
    public StoreAnnotationThumbnailsRequest setAnnotations(
            Collection<? extends AnnotationInfo> annotations) {
        // Copies into a new list so later changes to the caller's collection do not alter this
        // request; a null argument throws here.
        this.annotations = new ArrayList<AnnotationInfo>(annotations);
        return this;
    }

    /**
     * Returns the annotations. May not be null.
     *
     * @return The annotations.
     */
    public List<AnnotationInfo> getAnnotations() {
        // Gives a read-only view, so callers cannot change the stored list but still see its order
        // and duplicates.
        return Collections.unmodifiableList(annotations);
    }
}
