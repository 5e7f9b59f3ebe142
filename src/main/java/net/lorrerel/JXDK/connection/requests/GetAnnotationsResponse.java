/*
 * Holds annotation info keyed by UMID in answer to GetAnnotationsRequest. The constructor copies
 * the given map into a new HashMap, so later changes by the caller are not seen, and
 * getAnnotations returns a read-only view.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.connection.Response;

/**
 * {@link Response} to {@link GetAnnotationsRequest}.
 *
 */
public class GetAnnotationsResponse implements Response {
    private Map<UMID, AnnotationInfo> annotations;

    public GetAnnotationsResponse(Map<UMID, AnnotationInfo> annotations) {
        this.annotations = new HashMap<UMID, AnnotationInfo>(annotations);
    }

    public Map<UMID, AnnotationInfo> getAnnotations() {
        return Collections.unmodifiableMap(annotations);
    }
}
