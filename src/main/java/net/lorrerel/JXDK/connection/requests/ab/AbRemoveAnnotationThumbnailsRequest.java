/*
 * Removes selected annotation thumbnails from a ZIP archive stored as a streamed property of the
 * cached node. The archive is downloaded to a temporary file. Every entry whose converted
 * annotation id is not being removed is then copied into a new archive written back to the
 * property. When nothing remains, a placeholder entry keeps the archive valid and the property is
 * then removed altogether.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationThumbnailsResponse;
import net.lorrerel.platform.PlatformFile;

import org.apache.commons.collections15.Predicate;

public class AbRemoveAnnotationThumbnailsRequest extends RemoveAnnotationThumbnailsRequest {
    /**
     * Streamed property holding the thumbnail archive; used here only to remove it once it is
     * empty.
     */
    private static final PropertyKey KEY = PropertyKey.get("StreamedProperty_AnnotationThumbnails", 16);
    private AbRequestFactory requests;
    public AbRemoveAnnotationThumbnailsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public RemoveAnnotationThumbnailsResponse execute() throws CommandFailedException {
        try {
            PlatformFile temp = AbAnnotationUtilities.createTempFile();
            try {
                AbAnnotationUtilities.downloadStreamedProperty(temp, this.requests.connection().getNodeCache().get(this.requests.handle()));
                transferRemainingEntries(temp, this.requests.connection().getNodeCache().get(this.requests.handle()));
            } finally {
                // The temporary copy is deleted whether or not the download or rewrite fails.
                temp.deleteFile();
            }
        } catch(PropertyNotSetException e) {
            // There was no ZIP file so there is nothing to do
        } catch(IOException e) {
            // A missing archive is treated as nothing to remove, while I/O failures are wrapped as
            // CommandFailedException.
            throw new CommandFailedException(e);
        }
        return new AbRemoveAnnotationThumbnailsResponse();
    }

    private void transferRemainingEntries(PlatformFile temp, DbNode node) throws IOException, CommandFailedException {
        boolean mustRemove = false;
        ZipInputStream in = new ZipInputStream(temp.getInputStream());
        try {
            ZipOutputStream out = AbAnnotationUtilities.createOutputStream(node);
            try {
                int transferred = AbAnnotationUtilities.transfer(in, out, new Predicate<ZipEntry>() {
                    public boolean evaluate(final ZipEntry zipEntry) {
                        // An entry is kept unless its converted id is one of the requested
                        // annotation ids.
                        return !getAnnotationIds().contains(AbAnnotationUtilities.convert(zipEntry));
                    }
                });
                // The transfer returns the count of copied entries; zero means every thumbnail was
                // removed.
                if (transferred <= 0) {
                    // No entries are left, so write a dummy entry to keep the zip file valid
                    // and remove the property afterwards.
                    out.putNextEntry(new ZipEntry("__DUMMY__"));
                    out.closeEntry();
                    mustRemove = true;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        // Removal happens only after both streams are closed, so the placeholder archive has been
        // fully written first.
        if (mustRemove)
            node.properties().remove(KEY);
    }
}
