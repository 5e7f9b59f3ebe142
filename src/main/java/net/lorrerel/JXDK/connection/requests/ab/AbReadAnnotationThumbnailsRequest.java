/*
 * Unpacks annotation thumbnails from a zip stored in a property of the request's node. Each entry
 * is written into the annotation disk cache, and the result maps each entry's UMID to its cache
 * URL. Entries are handled in zip order through one shared stream. A node without the property
 * yields an empty map instead of an error.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.commands.annotations.AnnotationDiskCache;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ReadAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.ReadAnnotationThumbnailsResponse;

public class AbReadAnnotationThumbnailsRequest extends ReadAnnotationThumbnailsRequest {

	private AbRequestFactory requests;
	private AnnotationDiskCache thumbnailCache;
	
    public AbReadAnnotationThumbnailsRequest(AbRequestFactory requests) {
        // The disk cache is obtained once, at construction, and reused for every entry.
        this.thumbnailCache = AnnotationUtilities.getDiskCache();
        this.requests = requests;
    }
    
	@Override
    public ReadAnnotationThumbnailsResponse execute() throws CommandFailedException {
        try {
            final ZipInputStream zipInput = new ZipInputStream(
            		requests.connection().
            		getNodeCache().
            		get(requests.handle()).
            		properties().
            		getInputStream(AbAnnotationUtilities.KEY));
            try {
                final Map<UMID, URL> result = new HashMap<UMID, URL>();
                ZipEntry entry;
                // getNextEntry positions the stream at the current entry's data, so
                // thumbnailCache.put reads just that entry. An entry named "__DUMMY__" is skipped,
                // and a repeated UMID replaces the earlier URL in the result.
                while ((entry = zipInput.getNextEntry()) != null) {
                    if (!("__DUMMY__").equals(entry.getName())) {
                        final UMID id = AbAnnotationUtilities.convert(entry);
                        final URL url = thumbnailCache.put(id, zipInput);
                        result.put(id, url);
                    }
                }
                return new AbReadAnnotationThumbnailsResponse(result);
                
            } finally {
                zipInput.close();
            }
        } catch (PropertyNotSetException e) {
            return new AbReadAnnotationThumbnailsResponse(new HashMap<UMID, URL>());
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }
}
