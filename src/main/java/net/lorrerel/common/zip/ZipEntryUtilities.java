package net.lorrerel.common.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.platform.metadata.PosixPermissions;

/**
 * Utilities for handling Zip Entries.
 */
public class ZipEntryUtilities {

    static final ByteOrder EXTRA_FIELD_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    private static final Logger LOG = Logger.getLogger(ZipEntryUtilities.class.getName());

    /** Not Instantiable. */
    private ZipEntryUtilities(){
    }

    /**
     * Demarshalls a Zip Entry to a file. If the Zip-Entry represents a directory,
     * this method creates the directories.
     * This method is <b>NOT</b> responsible for extracting the entry data to the file.
     * @param root the directory to which this entry is applied
     * @param entry the entry itself.
     * @return the created file, or null if the entry or its link target lies outside of root.
     * @throws IOException in case of an error.
     */
    public static PlatformFile createFile(PlatformFile root, ZipEntry entry) throws IOException {
        // Replace / in zip names with local separator
        String relativePath = entry.getName().replace('/', File.separatorChar);
        PlatformFile result = PlatformManager.fileFromLocalPath(root, relativePath);

        // Ensure that the resolved path is actually a subPath of root
        if (ZipEntryUtilities.getRelativePath(root, result, true) == null){
            LOG.log(Level.WARNING, "Ignored unsafe ZIP entry " + entry.getName());
            return null;
        }

        // See if we have posix extra fields
        List<ZipExtraField> extraFields = entry.getExtra() != null
                ? new ZipExtraParser().parse(entry.getExtra())
                : Collections.<ZipExtraField> emptyList();

        // Check for link entries...
        AsiExtraField asiExtra = getFieldOfType(extraFields, AsiExtraField.class);
        // A directory entry never checks the ASi link flag.
        if (entry.isDirectory()){
            result.mkdirs();
        } else if (asiExtra != null && asiExtra.isLink()){
            String linkTarget = asiExtra.getLinkedFile().replace('/', File.separatorChar);
            // See if resolved link is a child of root.
            PlatformFile linkTargetFile = PlatformManager.fileFromLocalPath(root, linkTarget);
            if (ZipEntryUtilities.getRelativePath(root, linkTargetFile, true) == null){
                LOG.log(Level.WARNING, "Ignored unsafe link in ZIP " + linkTarget);
                return null;
            }

            result.createNewSymLink(linkTargetFile);
        } else {
            result.createNewFile();
        }


        return result;
    }

    /**
     * Restores the meta data a file from a ZIP entry. (E.g. the modification time
     * or the executable attribute.
     * @param file the file for which the attributes should be restored.
     * @param entry the entry describing the file's attributes.
     * @throws IOException in case the metadata can't be read or restored.
     */
    public static void restoreMetaData(PlatformFile file, ZipEntry entry) throws IOException {

        // No point in doing anything for a symbolic link.
        if (!file.isSymLink()){
            // A missing extra block gives an empty list, so the lookups below return null.
            List<ZipExtraField> extraFields = entry.getExtra() != null 
                    ? new ZipExtraParser().parse(entry.getExtra())
                    : Collections.<ZipExtraField> emptyList();

            AsiExtraField asiExtra = getFieldOfType(extraFields, AsiExtraField.class);
            ExtendedTimestampExtraField timestamps = getFieldOfType(extraFields, ExtendedTimestampExtraField.class);

            Date modTime = null;
            Date creationTime = null;
            if (timestamps != null){
                modTime = timestamps.getModificationTime();
                creationTime = timestamps.getCreationTime();
            }
            
            // Without an extended timestamp, the entry's own DOS time, with its 2-second
            // resolution, is used.
            if (modTime == null){
                modTime = new Date(entry.getTime());
            }
            file.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME, modTime);
            
            if (creationTime != null){
                file.setMetaData(PlatformFile.MetaDataKey.CREATION_TIME, creationTime);
            }

            if (asiExtra != null){
                PosixPermissions perm = file.getMetaData(PlatformFile.MetaDataKey.POSIX_PERMISSIONS);
                if (perm != null){
                    // Only the execute bits are copied from the archive; the read and write bits
                    // already on the local file are kept.
                    PosixPermissions zipPerm = new PosixPermissions(asiExtra.getMode());
                    perm.setExecuteUser(zipPerm.isExecuteUser());
                    perm.setExecuteGroup(zipPerm.isExecuteGroup());
                    perm.setExecuteOther(zipPerm.isExecuteOther());
                    file.setMetaData(PlatformFile.MetaDataKey.POSIX_PERMISSIONS, perm);
                }
            }
        }
    }


    @SuppressWarnings("unchecked")
    private static <T extends ZipExtraField> T getFieldOfType(List<? extends ZipExtraField> extraFields, Class<T> type) {
        for (ZipExtraField f : extraFields){
            if (type.isInstance(f)){
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Creates an entry from a file.
     * @param root fields root of the zip entry (e.g. the directory) currently zipped.
     * @param file the file for which an entry should be returned.
     * @return the entry. The name of the entry will be relative meaning that the directory
     * will be excluded. The modification time of the entity will be set to the modification
     * time of the file.
     * @return Null if no zip entry should be created for the passed file, because it is no
     * child of the root.
     */
    @SuppressWarnings("unchecked")
    public static ZipEntry createEntry(PlatformFile root, PlatformFile file) throws IOException {
        // Create zip entry relative to the currently archived directory.
        // Never return an entry that is not located within root -> return null
        String relativePath = getRelativePath(root, file, false);
        if (relativePath == null){
            return null;
        }
        ZipEntry entry = new ZipEntry(relativePath.replace(File.separatorChar, '/'));

        // Set the modification time
        Object[] metaData = file.getMetaData(new PlatformFile.MetaDataKey[]{
                    PlatformFile.MetaDataKey.MODIFICATION_TIME,
                    PlatformFile.MetaDataKey.POSIX_PERMISSIONS,
                    PlatformFile.MetaDataKey.CREATION_TIME});
        
        Date modTime = PlatformFile.MetaDataKey.MODIFICATION_TIME.getType().cast(metaData[0]);
        Date creationTime = PlatformFile.MetaDataKey.CREATION_TIME.getType().cast(metaData[2]);
        
        // modTime is assumed non-null; a platform without a modification time makes this throw.
        entry.setTime(modTime.getTime());

        List<ZipExtraField> extras = new ArrayList<ZipExtraField>();
        extras.add(new ExtendedTimestampExtraField(modTime, null, creationTime));

        PosixPermissions perm = PlatformFile.MetaDataKey.POSIX_PERMISSIONS.getType().cast(metaData[1]);
        if (perm != null){
            // Create the mode and the relative linked path
            int flags;
            String relativeLinkTarget;
            // A link gets fixed 0777 permissions plus the link type bits, so its own mode is never
            // archived.
            if (file.isSymLink()){
                flags = AsiExtraField.LINK_FLAG | AsiExtraField.DEFAULT_LINK_PERM;
                // The canonical path of the link resolves to its target, so this stores the target
                // relative to root, or null if it lies outside, and that null makes the
                // AsiExtraField constructor throw.
                relativeLinkTarget = getRelativePath(root, file, true);
            } else {
                flags = perm.toInteger();
                relativeLinkTarget = "";
            }
            extras.add(new AsiExtraField(flags, 0, 0, relativeLinkTarget));
        }

        if (!extras.isEmpty()){
            entry.setExtra(new ZipExtraFormat().format(extras));
        }

        return entry;
    }

    private static String getRelativePath(PlatformFile folder, PlatformFile child, boolean canoncial)
                throws IOException {
        // Determine the path to the root
        String folderPath = canoncial
                ? folder.getCanonicalPath()
                : folder.getAbsolutePath();
        if (!folderPath.endsWith(File.separator)){
            folderPath += File.separator;
        }

        // Determine the path of the child
        String childPath = canoncial
                ? child.getCanonicalPath()
                : child.getAbsolutePath();
        
        // Directories get a trailing separator so that root itself maps to "" or "/" and a
        // directory entry name ends in '/'.
        if (child.isDirectory() && !childPath.endsWith(File.separator)){
            childPath += File.separator;
        }

        // Because folderPath ends with a separator, "/a/bc" is not taken as inside "/a/b".
        boolean valid = childPath.startsWith(folderPath);
        return valid
                ? childPath.substring(folderPath.length())
                : null;
    }

    static ImageInputStream createInputStream(byte[] data){
        ImageInputStream result = new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
        result.setByteOrder(EXTRA_FIELD_BYTE_ORDER);
        return result;
    }

}
