/*
 * Implements PlatformFile over a single java.io.File and delegates most queries and operations to
 * it. Names from directory listings and canonical paths are NFC-normalized. Parents, children and
 * java.io.File destinations are turned into PlatformFiles through PlatformManager. Rename and
 * delete check existence first and turn a false result from File into an IOException with a
 * localized message, while copy and move go to DefaultFileDelegate. Metadata covers only
 * modification time and length, and only modification time can be written; attributes, symlinks,
 * fork files, volume information and icons are reported as absent or unsupported.
 */
package net.lorrerel.platform.pure;

import com.ibm.icu.text.Normalizer;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.ForkFile;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.platform.metadata.PosixPermissions;

/**
 * Pure Java implementation of the PlatformFile interface. The files are
 * currently also normalized to NFC.
 */
public class PurePlatformFile implements PlatformFile
{
  private static final long serialVersionUID = 20755475869557012L;

  /**
   * Never null, guaranteed by the constructor check; every query and operation reads this one
   * instance.
   */
  private final File file;

  /**
   * Creates a local file from a parent path and a name, using the
   * <code>java.io</code> implementation of <code>File</code>
   */
  protected PurePlatformFile(String path, String name)
  {
    this(new File(path, name));
  }

  /**
   * Creates a local file
   * 
   * @param path The path of the file
   */
  protected PurePlatformFile(String path)
  {
    this(new File(path));
  }

  protected PurePlatformFile(File file)
  {
    if (file == null) { throw new NullPointerException("file"); }
    this.file = file;
  }

  @Override
  public boolean canRead()
  {
    return file.canRead();
  }

  @Override
  public boolean canWrite()
  {
    return file.canWrite();
  }

  @Override
  public boolean exists()
  {
    return file.exists();
  }

  @Override
  public String getAbsolutePath()
  {
    return file.getAbsolutePath();
  }

  @Override
  public String getName()
  {
    return file.getName();
  }

  @Override
  public String getParent()
  {
    return file.getParent();
  }

  @Override
  public String getPath()
  {
    return file.getPath();
  }

  @Override
  public boolean isAbsolute()
  {
    return file.isAbsolute();
  }

  @Override
  public boolean isDirectory()
  {
    return file.isDirectory();
  }

  @Override
  public boolean isFile()
  {
    return file.isFile();
  }

  @Override
  public boolean mkdirs()
  {
    return file.mkdirs();
  }

  @Override
  public boolean mkdir()
  {
    return file.mkdir();
  }

  @Override
  public boolean createNewFile() throws IOException
  {
    return file.createNewFile();
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null) { return false; }
    if (other == this) { return true; }

    // Equal to any PlatformFile whose toFile() equals this file, so the comparison follows
    // java.io.File rules for path and case; hashCode uses the same File to stay consistent.
    if (other instanceof PlatformFile) { return file.equals(((PlatformFile) other).toFile()); }
    return false;
  }

  @Override
  public int hashCode()
  {
    return file.hashCode();
  }

  @Override
  public String toString()
  {
    return file.toString();
  }

  @Override
  public boolean lexists() throws IOException
  {
    // No real way to find out on the Java VM
    // so we return normal exists
    return exists();
  }

  @Override
  public PlatformFile getParentPlatformFile()
  {
    // File.getParent returns null for a root or a bare relative name such as "a.txt", and that
    // null is passed through.
    String p = getParent();
    if (p == null) { return null; }
    return PlatformManager.fileFromLocalPath(p);
  }

  @Override
  public void renameFile(File dest) throws IOException
  {
    renameFile(PlatformManager.fileFromLocalPath(dest));
  }

  /**
   * The current default implementation depends on File#renameTo(File).
   */
  @Override
  public void renameFile(PlatformFile dest) throws IOException
  {
    // An existing destination is accepted only when it is this same path, compared
    // case-insensitively on case-insensitive systems. For example, renaming "a.txt" to "A.txt"
    // there passes this check instead of failing as already existing.
    if (dest.exists() && !equalFile(dest))
    {
      String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.TargetAlreadyExistsException.message");
      throw new IOException(message);
    }

    if (!lexists())
    { throw new FileNotFoundException(this.getPath()); }

    PlatformFile destParent = dest.getParentPlatformFile();
    // The destination's parent directory must already exist, because renaming does not create
    // directories.
    if (destParent != null && !destParent.lexists())
    { throw new FileNotFoundException(dest.getPath()); }

    // File.renameTo reports failure by returning false rather than throwing, so the false result
    // is turned into an IOException here.
    if (!file.renameTo(dest.toFile()))
    {
      String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.RenameFailed.message");
      throw new IOException(message);
    }
  }

  /** Helper used in renameFile() */
  private boolean equalFile(PlatformFile f2)
  {
    // Compares the paths, ignoring case where the system is not case sensitive
    if (PlatformManager.isSystemCaseSensitive()) { return getPath().equals(f2.getPath()); }
    return getPath().equalsIgnoreCase(f2.getPath());
  }

  @Override
  public void deleteFile() throws IOException
  {
    if (!lexists())
    { throw new FileNotFoundException(getPath()); }

    // File.delete also signals failure only by returning false, for example for a non-empty
    // directory.
    if (!file.delete())
    {
      String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.DeleteFailed.message");
      throw new IOException(message);
    }
  }

  @Override
  public boolean setReadOnly(boolean readOnly) throws IOException
  {
    // Generic way not supported.
    return false;
  }

  /**
   * Making the file read-only clears the write bits for user, group and other, but making it
   * writable sets only the user bit back. In this class getMetaData yields null for
   * POSIX_PERMISSIONS, so this returns false.
   */
  protected boolean posixSetReadOnly(boolean readOnly) throws IOException
  {
    PosixPermissions perm = getMetaData(MetaDataKey.POSIX_PERMISSIONS);
    if (perm == null) { return false;}
    if (readOnly)
    {
      perm.setWriteUser(false);
      perm.setWriteGroup(false);
      perm.setWriteOther(false);
    }
    else
    {
      perm.setWriteUser(true);
    }
    return setMetaData(MetaDataKey.POSIX_PERMISSIONS, perm);
  }

  @Override
  public String[] list()
  {
    // File.list returns null when this is not a directory or on an I/O error, and null is returned
    // unchanged.
    String[] files = file.list();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        // Each name is rewritten to NFC, so a decomposed "e" plus combining accent becomes the
        // single precomposed "é".
        files[i] = Normalizer.normalize(files[i], Normalizer.NFC);
      }
    }
    return files;
  }

  @Override
  public String[] list(final FilenameFilter filter)
  {
    String[] names = list();
    // A null filter returns the normalized names unfiltered.
    if (names == null || filter == null) { return names; }
    ArrayList<String> v = new ArrayList<String>(names.length);
    for (String name : names)
    {
      // The filter sees the already-normalized names, not the raw names from the file system.
      if (filter.accept(file, name))
      {
        v.add(name);
      }
    }
    return ArrayUtilities.createArray(v, String.class);
  }

  @Override
  public PlatformFile[] listPlatformFiles()
  {
    return listPlatformFiles(null);
  }

  @Override
  public PlatformFile[] listPlatformFiles(final FilenameFilter filter)
  {
    String[] names = list(filter);
    if (names == null) { return null; }
    PlatformFile[] files = new PlatformFile[names.length];
    for (int i = 0; i < files.length; i++)
    {
      // The names are already NFC, so the child is built through the normalized-path factory with
      // this file's path as parent.
      files[i] = PlatformManager.fileFromNormalizedPath(getPath(), names[i]);
    }
    return files;
  }

  @Override
  public String getCanonicalPath() throws IOException
  {
    return Normalizer.normalize(file.getCanonicalPath(), Normalizer.NFC);
  }

  @Override
  public int compareTo(PlatformFile other)
  {
    return file.compareTo(other.toFile());
  }

  @Override
  public void copyFile(File dest) throws IOException
  {
    copyFile(PlatformManager.fileFromLocalPath(dest));
  }

  @Override
  public void copyFile(PlatformFile dest) throws IOException
  {
    DefaultFileDelegate.getInstance().copyFile(this, dest);
  }

  @Override
  public void moveFile(File dest) throws IOException
  {
    moveFile(PlatformManager.fileFromLocalPath(dest));
  }

  @Override
  public void moveFile(PlatformFile dest) throws IOException
  {
    DefaultFileDelegate.getInstance().moveFile(this, dest);
  }
  @Override
  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(file);
  }

  @Override
  public OutputStream getOutputStream() throws IOException
  {
    return new FileOutputStream(file);
  }

  @Override
  public OutputStream getOutputStream(boolean append) throws IOException
  {
    // Opens by path string, with append deciding whether writes add to the end or truncate the
    // file.
    return new FileOutputStream(getPath(), append);
  }

  @Override
  public String toServerPath()
  {
    String serverPath = getAbsolutePath();
    if(File.separatorChar != '\\')
    {
      serverPath = serverPath.replace(File.separatorChar, '\\');
    }
    return serverPath;
  }

  /**
   * @return An empty string, attributes are not supported
   */
  @Override
  public String getAttributes() throws IOException
  {
    return "";
  }

  /**
   * Set the attributes on the local file. Not supported.
   */
  @Override
  public void setAttributes(String attr) throws IOException
  {
   
  }

  /**
   * @param file other file
   * @return Return true if this is below or equal to the other file.
   */
  @Override
  public boolean isBelowOrEqual(PlatformFile file) throws IOException
  {
    // Compares the canonical path prefix of the same length. The prefix must end at a separator,
    // so /data/abc does not count as below /data/ab.
    String otherPath = file.getCanonicalPath();
    // Example: other "/data", mine "/data/x" gives a shorter other path and a '/' at index 5, so
    // the prefix "/data" is compared and matches. Mine "/data2" has '2' there and returns false.
    String myPath = getCanonicalPath();
    if(myPath.length() < otherPath.length())
      return false;
    if(myPath.length() > otherPath.length() && !otherPath.endsWith(File.separator)
      && myPath.charAt(otherPath.length()) != File.separatorChar)
      return false;
    PlatformFile below = PlatformManager.fileFromLocalPath(
      myPath.substring(0, otherPath.length()));
    // The prefix and the other path are compared as PlatformFiles, so case handling follows File
    // equality on this platform.
    return below.equals(PlatformManager.fileFromLocalPath(otherPath));
  }

  /**
   * Default implementation is a noop.
   */
  @Override
  public void edit() throws IOException
  {

  }

  @Override
  public void edit(String applicationPath) throws IOException
  {
    String[] args = new String[]{applicationPath, getAbsolutePath()};
    // The array form passes the path as one argument, so spaces in it do not split it.
    Runtime.getRuntime().exec(args);
  }

  /**
   * @return By default the file is not a symlink
   */
  @Override
  public boolean isSymLink() throws IOException
  {
    return false;
  }

  /**
   * Default implementation is a noop
   */
  @Override
  public boolean createNewSymLink(PlatformFile target) throws IOException
  {
    return false;
  }

  @Override
  public <T> T getMetaData(MetaDataKey<T> key) throws IOException
  {
    // Delegates to the array form and casts; unsupported keys produce null, which cast passes
    // through.
    return key.getType().cast(getMetaData(new MetaDataKey<?>[]{key})[0]);
  }

  @Override
  public Object[] getMetaData(MetaDataKey<?>[] keys) throws IOException
  {
    if(keys == null) 
      throw new NullPointerException("keys");
    
    // Only modification time and length are supported, other keys stay null
    Object[] retVal = new Object[keys.length];
    for (int i = 0; i < keys.length; ++i)
    {
      if(keys[i] == null)
        throw new NullPointerException("key");
      
      // Keys are matched by identity against the shared constants, and any other key leaves its
      // slot null.
      if (keys[i] == MetaDataKey.MODIFICATION_TIME)
      {
        long modTime = file.lastModified();
        // lastModified returns 0 both for a missing file and on an error, so existence is checked
        // to choose between FileNotFoundException and a plain IOException.
        if (modTime == 0L)
        {
          if (!exists())
          { throw new FileNotFoundException(getAbsolutePath()); }

          throw new IOException(getAbsolutePath());
        }
        retVal[i] = new Date(modTime);
      }
      else if (keys[i] == MetaDataKey.LENGTH)
      {
        long length = file.length();
        // A length of 0 is valid for an empty file, so existence is checked only in that case to
        // tell it apart from a missing file.
        if (length == 0L && !exists())
        { throw new FileNotFoundException(getAbsolutePath()); }
        retVal[i] = Long.valueOf(length);
      }
    }
    return retVal;
  }

  /**
   * Set the meta data for this file.
   */
  @Override
  public <T> boolean setMetaData(MetaDataKey<T> key, T data) throws IOException
  {
    if(key == null)
      throw new NullPointerException("key");
    if(data == null)
      throw new NullPointerException("data");
    // Only modification time is writable; every other non-null key returns false without touching
    // the file.
    if(key == MetaDataKey.MODIFICATION_TIME)
    {
      Date value = (Date) data;
      // setLastModified returns false on failure, so existence again decides which exception is
      // thrown.
      if(!file.setLastModified(value.getTime()))
      {
        if (!exists())
        { throw new FileNotFoundException(getPath()); }
        throw new IOException(getPath());
      }
      else
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public <T> T getVolumeInformation(VolumeInformationKey<T> key) throws IOException
  {
    if (key == null)
      throw new NullPointerException("key");
    
    // No volume information is available, yet a null key is still rejected above so callers get
    // the same precondition.
    return null;
  }

  @Override
  public File toFile()
  {
    // Returns the wrapped instance itself, which equals and compareTo also rely on for other
    // PlatformFiles.
    return file;
  }

  /**
   * @return Support for forked files is NOT implemented
   * @throws UnsupportedOperationException Always throws
   */
  public ForkFile toForkFile()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public final RenderedImage getIcon(int size)
  {
    // Validation happens here in a final method, so getIconInternal only ever sees sizes of at
    // least 1.
    if(size <= 0)
      throw new IllegalArgumentException("Illegal icon size.");
    return getIconInternal(size);
  }

  /**
   * An internal helper method for {@code getIcon}.<br/><br/>
   * If no icon is available return null.
   * @param size The desired size in pixels height/width of the icon.
   * @return An image for that represents this file.
   */
  protected RenderedImage getIconInternal(int size)
  {
    // With no platform icon source, every size yields null.
    return null;
  }
}
