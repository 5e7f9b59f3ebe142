/*
 * Describes a serializable, comparable file handle that the platform layer implements, covering
 * path queries, listing, creation, copy, move and rename, stream access and symbolic links. Extra
 * per-file details are read and written through typed MetaDataKey lookups, and per-volume details
 * through VolumeInformationKey lookups. Each key carries the Class of its value, so the generic
 * getters return that type without casts. Instances convert back to java.io.File or ForkFile, and
 * PlatformFileFactory creates them from a File or from a parent and child path.
 */
package net.lorrerel.platform;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.lorrerel.common.ListBuilder;
import net.lorrerel.platform.metadata.DosAttributes;
import net.lorrerel.platform.metadata.HfsFinderFlags;
import net.lorrerel.platform.metadata.HfsType;
import net.lorrerel.platform.metadata.PosixPermissions;

import org.jetbrains.annotations.NonNls;

/**
 * Comparable<PlatformFile> lets collections of these handles be sorted. Serializable means
 * implementations need serializable fields for serialization to succeed.
 */
public interface PlatformFile extends Serializable, Comparable<PlatformFile> {
   boolean canRead();

   boolean canWrite();

   abstract int compareTo(PlatformFile target);

   void deleteFile() throws IOException;

   public boolean equals(Object obj);

   boolean exists();

   boolean lexists() throws IOException;

   String getAbsolutePath();

   String getCanonicalPath() throws IOException;

   String getName();

   String getParent();

   PlatformFile getParentPlatformFile();

   String getPath();

   boolean isAbsolute();

   boolean isDirectory();

   boolean isFile();

   String[] list();

   String[] list(FilenameFilter filter);

   PlatformFile[] listPlatformFiles();

   PlatformFile[] listPlatformFiles(FilenameFilter filter);

   boolean setReadOnly(boolean useForkFile) throws IOException;

   boolean mkdirs();

   boolean mkdir();

   /**
    * Copy, move and rename each come in two forms: one takes a java.io.File target and one takes a
    * PlatformFile target.
    */
   void copyFile(File target) throws IOException;

   void copyFile(PlatformFile target) throws IOException;

   void moveFile(File target) throws IOException;

   void moveFile(PlatformFile target) throws IOException;

   void renameFile(PlatformFile newName) throws IOException;

   void renameFile(File newName) throws IOException;

   boolean isBelowOrEqual(PlatformFile testParent) throws IOException;

   /**
    * Callers close the returned streams; PlatformFileUtilities wraps them and closes them in
    * finally blocks.
    */
   InputStream getInputStream() throws IOException;

   OutputStream getOutputStream() throws IOException;

   OutputStream getOutputStream(boolean append) throws IOException;

   String toServerPath();

   String getAttributes() throws IOException;

   void setAttributes(String attributes) throws IOException;

   void edit() throws IOException;

   void edit(@NonNls String editor) throws IOException;

   boolean createNewFile() throws IOException;

   boolean isSymLink() throws IOException;

   boolean createNewSymLink(PlatformFile platformFile) throws IOException;

   <T> T getMetaData(MetaDataKey<T> key) throws IOException;

   /**
    * Batch form of the typed lookup. The result is an untyped Object array, so callers cast each
    * element using the getType of the key it was requested with.
    */
   Object[] getMetaData(MetaDataKey<?>[] keys) throws IOException;

   <T> boolean setMetaData(MetaDataKey<T> key, T value) throws IOException;

   <T> T getVolumeInformation(VolumeInformationKey<T> key) throws IOException;

   /**
    * Typed token for volume queries. The private constructor means the five constants below are
    * the only instances, so keys can be compared by identity.
    */
   public static class VolumeInformationKey<T> {
      private final String name;
      /**
       * Keeps T available at run time, so getType can drive casts and checks where generics are
       * erased.
       */
      private final Class<T> type;

      private VolumeInformationKey(@NonNls String name,Class<T> type) {
         this.name = name;
         this.type = type;
      }

      public Class<T> getType() {
         return type;
      }

      public static final VolumeInformationKey<Long> VOLUME_FREE_SPACE = new VolumeInformationKey<Long>("free space", Long.class);
      public static final VolumeInformationKey<Long> VOLUME_SIZE = new VolumeInformationKey<Long>("size",Long.class);
      public static final VolumeInformationKey<String> VOLUME_NAME = new VolumeInformationKey<String>("name",String.class);
      public static final VolumeInformationKey<String> VOLUME_MOUNT_POINT = new VolumeInformationKey<String>("mount point",String.class);
      public static final VolumeInformationKey<Integer> VOLUME_COMPONENT_LENGTH = new VolumeInformationKey<Integer>("component length",Integer.class);
      /**
       * Holds every key in the order added, for code that queries all volume details.
       */
      public static final List<VolumeInformationKey<?>> VALUES = new ListBuilder<VolumeInformationKey<?>>()
            .add(VOLUME_FREE_SPACE)
            .add(VOLUME_SIZE)
            .add(VOLUME_NAME)
            .add(VOLUME_MOUNT_POINT)
            .add(VOLUME_COMPONENT_LENGTH)
            .create();

      /**
       * Returns the label given at construction; for example, VOLUME_FREE_SPACE prints as free
       * space.
       */
      public String toString() {
         return name;
      }
   }

   /**
    * Same token pattern for per-file metadata; its eight constants are its only instances.
    */
   public static class MetaDataKey<T> {
      private final String name;
      private final Class<T> type;

      private MetaDataKey(@NonNls String name,Class<T> type) {
         this.name = name;
         this.type = type;
      }

      public Class<T> getType() {
         return type;
      }

      /**
       * The creator and type IDs share the HfsType value class and differ only by key.
       */
      public static final MetaDataKey<HfsType> HFS_CREATOR_ID = new MetaDataKey<HfsType>("HFS creator ID", HfsType.class);
      public static final MetaDataKey<HfsType> HFS_TYPE_ID = new MetaDataKey<HfsType>("HFS type ID", HfsType.class);
      public static final MetaDataKey<HfsFinderFlags> HFS_FINDER_FLAGS = new MetaDataKey<HfsFinderFlags>("HFS finder flags", HfsFinderFlags.class);
      public static final MetaDataKey<PosixPermissions> POSIX_PERMISSIONS = new MetaDataKey<PosixPermissions>("posix permissions", PosixPermissions.class);
      public static final MetaDataKey<Date> CREATION_TIME = new MetaDataKey<Date>("creation time",Date.class);
      public static final MetaDataKey<Date> MODIFICATION_TIME = new MetaDataKey<Date>("modification time",Date.class);
      public static final MetaDataKey<DosAttributes> DOS_ATTRIBUTES = new MetaDataKey<DosAttributes>("DOS attributes", DosAttributes.class);
      /**
       * PlatformFileUtilities.compare reads this for both files and throws before reading any
       * bytes if the lengths differ.
       */
      public static final MetaDataKey<Long> LENGTH = new MetaDataKey<Long>("length",Long.class);
      public static final List<MetaDataKey<?>> VALUES = new ListBuilder<MetaDataKey<?>>()
            .add(HFS_CREATOR_ID)
            .add(HFS_TYPE_ID)
            .add(HFS_FINDER_FLAGS)
            .add(POSIX_PERMISSIONS)
            .add(CREATION_TIME)
            .add(MODIFICATION_TIME)
            .add(DOS_ATTRIBUTES)
            .add(LENGTH)
            .create();

      public String toString() {
         return name;
      }
   }
   
   /**
    * Converts back to a plain java.io.File; toForkFile gives the ForkFile view.
    */
   public File toFile();
   
   public ForkFile toForkFile();
   
   
   public RenderedImage getIcon(int size);
}
