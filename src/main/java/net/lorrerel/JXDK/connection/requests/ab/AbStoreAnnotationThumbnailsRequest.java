/*
 * Rebuilds the zip archive of annotation thumbnails stored in a property of the node for the
 * request handle. It does nothing unless at least one annotation has a thumbnail. In that case the
 * current archive is downloaded to a temporary file and a new archive is written to the same node.
 * Entries for annotations that are not being updated are copied from the old archive, then an
 * entry is added for each annotation whose thumbnail URL is set. If nothing was written, a
 * placeholder entry is stored, and the next copy skips it. The temporary file is deleted in every
 * case, and IOExceptions become CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.commands.annotations.AnnotationDiskCache;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsResponse;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;

import org.apache.commons.collections15.Predicate;

/**
 * Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsRequest}.
 */
public class AbStoreAnnotationThumbnailsRequest extends StoreAnnotationThumbnailsRequest
{
    /**
     * Logs thumbnails that could not be read or were skipped as duplicates.
     */
    private static final Logger LOG = Logger.getLogger( AbStoreAnnotationThumbnailsRequest.class.getName() );

    /**
     * Supplies the connection, its node cache and the handle of the node that owns the archive.
     */
    private AbRequestFactory requests;
    private AnnotationDiskCache thumbnailCache = AnnotationUtilities.getDiskCache();

    /**
     * Constructs a new AbStoreAnnotationThumbnailsRequest with the given requests object.
     */
    public AbStoreAnnotationThumbnailsRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public StoreAnnotationThumbnailsResponse execute() throws CommandFailedException 
    {
        // With no thumbnails to add, the stored archive is left untouched and an empty response is
        // returned.
        if ( AnnotationUtilities.hasThumbnails(getAnnotations()) )
        {
            try
            {
                // UIDs of annotations that bring a new thumbnail; their old entries are left out
                // of the copy so the new entries replace them.
                Set<UMID> updateList = new HashSet<UMID>();
                for (AnnotationInfo i : getAnnotations())
                    if (i.getThumbnailURL() != null)
                        updateList.add(i.getAnnotation().getUid());

                // The old archive is first copied to a local file because the new archive is
                // written back to the same node's property.
                PlatformFile temp = AbAnnotationUtilities.createTempFile();
                try
                {
                    boolean sourceEmpty = false; 
                    try
                    {
                        // A PropertyNotSetException means no archive exists yet, so the copy step
                        // below is skipped.
                        AbAnnotationUtilities.downloadStreamedProperty( temp, requests.connection().getNodeCache().get(requests.handle()) );
                    }
                    catch ( PropertyNotSetException e )
                    {
                        // zip file is empty
                        sourceEmpty = true;
                    }

                    ZipOutputStream out = AbAnnotationUtilities.createOutputStream(requests.connection().getNodeCache().get(requests.handle()));
                    try 
                    {
                        boolean entriesTransfered = false;
                        
                        if (!sourceEmpty)
                        {
                            entriesTransfered = transferExistingEntries(temp, out, updateList);
                        }
                        
                        // The non-short-circuit |= makes addNewEntries run even when entries were
                        // copied; for example, two copied entries and no new ones still give true.
                        entriesTransfered |= addNewEntries(out, getAnnotations());
                        
                        // ZipOutputStream will not finish an archive that has no entries, so the
                        // placeholder is written; its name matches the one transferExistingEntries
                        // filters out, so placeholders never pile up.
                        if (!entriesTransfered)
                        {
                            // dirty, but avoids exceptions?
                            out.putNextEntry( new ZipEntry("__DUMMY__"));
                            out.closeEntry();
                        }
                    }
                    finally 
                    {
                        out.close();
                    }
                }
                finally 
                {
                    // The temporary file is deleted whether or not writing the new archive
                    // succeeded.
                    temp.deleteFile();
                }
            }
            catch(IOException ex)
            {
                throw new CommandFailedException(ex);
            }
        }
        return new AbStoreAnnotationThumbnailsResponse();
    }
    
    /**
     * Writes one entry for each distinct name from calcName, so the first annotation with a given
     * name wins and later ones are logged and skipped; returns true when at least one entry name
     * was recorded.
     */
    private boolean addNewEntries(ZipOutputStream zipOutput, Collection<? extends AnnotationInfo> info) throws IOException, CommandFailedException
    {
        Set<String> entries = new HashSet<String>();

        for (AnnotationInfo i : info)
        {
            URL thumbnailURL = i.getThumbnailURL();
            UMID id = i.getAnnotation().getUid();
            if (thumbnailURL != null)
            {
                String name = AbAnnotationUtilities.calcName(i);
                
                if (!entries.contains(name))
                {
                    InputStream thumbInput = null;
                    try
                    {
                        // The URL is opened before the name is recorded or the entry started, so a
                        // missing thumbnail leaves no half-written entry and its name stays free
                        // for a later annotation.
                        thumbInput = thumbnailURL.openStream();
                        entries.add(name);
                        zipOutput.putNextEntry(new ZipEntry(name));
                        StreamUtilities.transfer(thumbInput, zipOutput);
                        zipOutput.closeEntry();
                    }
                    catch (FileNotFoundException ex)
                    {
                        // A missing thumbnail is only logged; any other IOException propagates and
                        // fails the request.
                        LOG.log( Level.FINE, "Cannot not store thumbnail for " + id );
                    }
                    finally
                    {
                        if (thumbInput != null)
                            thumbInput.close();
                    }
                }
                else
                {
                    LOG.log( Level.FINE, "Ignored thumbnail for frame " + name + " since it already exists" );                    
                }
            }
        }
        // For example, three annotations where one thumbnail is missing and two share a name
        // record one name and return true.
        return !entries.isEmpty();
    }
    
    /**
     * Copies from the downloaded archive every entry that is not the placeholder and whose
     * converted UID is not being updated; returns whether at least one entry was copied.
     */
    private static boolean transferExistingEntries(PlatformFile temp, ZipOutputStream out, final Set<UMID> updateList) throws IOException
    {
        ZipInputStream in = new ZipInputStream(temp.getInputStream());
        try
        {
            int transfered = AbAnnotationUtilities.transfer(in, out, new Predicate<ZipEntry>()
            {
                public boolean evaluate(ZipEntry entry)
                {
                    // The predicate keeps an entry only when it passes both tests: it is not the
                    // placeholder, and its UID is not in updateList.
                    return !"__DUMMY__".equals(entry.getName()) &&  !updateList.contains(AbAnnotationUtilities.convert(entry));
                }
            });
            return transfered > 0; 
        }
        finally
        {
            // The zip input is closed in finally, so the temporary file can be deleted afterwards
            // even when the copy fails.
            in.close();
        }
    }

}
