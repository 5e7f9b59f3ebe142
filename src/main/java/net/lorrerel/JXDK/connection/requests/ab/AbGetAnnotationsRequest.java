/*
 * Builds the annotations for the request factory's context, keyed by annotation UID. execute
 * fetches locator ids and then the frame locators for them. For each locator it gets a
 * FrameAnnotation from AbAnnotationUtilities.updateLocatorUID. When thumbnails are requested, a
 * separate readAnnotationThumbnails request runs first, and each annotation is paired with the URL
 * stored under its UID.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.media.util.UMID;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.GetAnnotationsResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetAnnotationsRequest} for AB Server
 */
public class AbGetAnnotationsRequest extends GetAnnotationsRequest {
	private static final Logger LOG = Logger.getLogger(AbGetAnnotationsRequest.class.getName());

	private AbRequestFactory requests;

	public AbGetAnnotationsRequest(final AbRequestFactory requests){
		if (null == requests) {
			throw new NullPointerException("requests");
		}

		this.requests = requests;
	}

	public GetAnnotationsResponse execute() throws CommandFailedException {
		Map<UMID, AnnotationInfo> resultMap = new HashMap<UMID, AnnotationInfo>();

		List<Integer> ids = AbAnnotationUtilities.getLocatorIds(requests);

		Map<Integer, FrameLocator> locators = AbAnnotationUtilities.getLocators(requests, ids);

		// Without thumbnails an empty map stands in, so every AnnotationInfo gets a null URL; with
		// thumbnails, an annotation whose UID has no image also gets null.
		Map<UMID, URL> thumbs;
        if(isRetrieveThumbnails()) {
    		thumbs = requests.readAnnotationThumbnails().execute().getImages();
        }
		else
		    thumbs = Collections.emptyMap();

		for (Map.Entry<Integer, FrameLocator> locator : locators.entrySet()) {
			FrameAnnotation annotation = AbAnnotationUtilities.updateLocatorUID(requests, locator);
		    // Annotations sharing a UID collapse to the last one iterated.
		    resultMap.put(
		            annotation.getUid(),
		            new AnnotationInfo(
		                    annotation,
		                    thumbs.get(annotation.getUid())
		            )
		    );
		}

		
		return new AbGetAnnotationsResponse(resultMap);
	}
}
