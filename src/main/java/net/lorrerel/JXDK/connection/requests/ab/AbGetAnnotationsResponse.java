/*
 * Carries the UID-to-AnnotationInfo map built by AbGetAnnotationsRequest unchanged to the shared
 * GetAnnotationsResponse constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.connection.requests.GetAnnotationsResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetAnnotationsResponse} for AB Server
 */
public class AbGetAnnotationsResponse extends GetAnnotationsResponse {

	public AbGetAnnotationsResponse(final Map<UMID, AnnotationInfo> annotations) {
		super(annotations);
	}
}
