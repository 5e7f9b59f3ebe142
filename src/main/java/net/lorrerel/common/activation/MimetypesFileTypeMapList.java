package net.lorrerel.common.activation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.activation.FileTypeMap;

import net.lorrerel.common.ToStringHelper;

/** A MIME type to file type map in priority order. This class can support
 *  {@link #getContentType} for any file type map, but
 *  {@link #getMimetypes} and {@link #getMimetypeFileTypeMappings}
 *  only consider maps of type {@link ScannableMimetypesFileTypeMap}.
 *
 */
class MimetypesFileTypeMapList
    extends ScannableMimetypesFileTypeMap {

    /**
     * Kept in priority order: earlier maps answer first.
     */
    private ArrayList fileTypeMaps = new ArrayList();

    /** Adds a new file type map in priority order.
     *  @param fileTypeMap The file type map to add
     */
    public void addFileTypeMap(FileTypeMap fileTypeMap) {
        fileTypeMaps.add(fileTypeMap);
    }

    /** {@inheritDoc} */
    @Override
    public String getContentType(String filename) {
        // Converted to a File so that both overloads take the same lookup path.
        return getContentType(new File(filename));
    }

    /** {@inheritDoc} */
    @Override
    public String getContentType(File file) {
        String contentType = null;
        // application/octet-stream counts as no answer and moves on to the next map. If every map
        // gives null or octet-stream, the last map's result is returned, which may be null.
        for (int i = 0;
                i < fileTypeMaps.size() && (contentType == null ||
                contentType.equals("application/octet-stream")); i++) {
            FileTypeMap fileTypeMap = (FileTypeMap) fileTypeMaps.get(i);
            contentType = fileTypeMap.getContentType(file);
        }
        return contentType;
    }

    /** {@inheritDoc} */
    @Override
    public Set getMimetypeFileTypeMappings(String mimeType) {
        Set fileTypes = new HashSet();
        // Only scannable maps are asked, and the search stops at the first non-empty set; the
        // result is empty if none has a mapping.
        for (int i = 0; i < fileTypeMaps.size() && fileTypes.size() == 0; i++) {
            if (fileTypeMaps.get(i) instanceof ScannableMimetypesFileTypeMap) {
                ScannableMimetypesFileTypeMap fileTypeMap =
                        (ScannableMimetypesFileTypeMap) fileTypeMaps.get(i);
                fileTypes = fileTypeMap.getMimetypeFileTypeMappings(mimeType);
            }
        }
        return fileTypes;
    }

    /** {@inheritDoc} */
    @Override
    public Set getMimetypes() {
        // The union of the MIME types of all scannable maps; other maps add nothing.
        Set mimetypes = new HashSet();
        for (int i = 0; i < fileTypeMaps.size(); i++) {
            if (fileTypeMaps.get(i) instanceof ScannableMimetypesFileTypeMap) {
                ScannableMimetypesFileTypeMap fileTypeMap =
                        (ScannableMimetypesFileTypeMap) fileTypeMaps.get(i);
                mimetypes.addAll(fileTypeMap.getMimetypes());
            }
        }
        return mimetypes;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("fileTypeMaps", fileTypeMaps)
                .toString();
    }

}
