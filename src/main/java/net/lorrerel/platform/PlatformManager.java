package net.lorrerel.platform;

import com.ibm.icu.text.Normalizer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.platform.macosX.MacOSXPlatformFileFactory;
import net.lorrerel.platform.pure.DragGestureListenerAdapter;
import net.lorrerel.platform.pure.DragListenerAdapter;
import net.lorrerel.platform.pure.PurePlatformFileFactory;
import net.lorrerel.platform.pure.PurePlatformFileLock;
import net.lorrerel.platform.unix.UnixPlatformFileFactory;
import net.lorrerel.platform.windows.WindowsPlatformFileFactory;

import org.jetbrains.annotations.NonNls;

/**
 * Manager of the platform-dependent file operations.<br/>
 * <b>For the proper work</b> {@link #loadLibrary(String)} or {@link #loadLibraryFromResources(String, String)}
 * must be called for the each supported OS at least once.
 *
 * @see #loadLibrary(String)
 * @see #loadLibraryFromResources(String, String)
 */
public class PlatformManager {
  public static final int CURRENT_SPECIFICATION_VERSION = 140;

  public static final long DISK_DELTA = 2000; // Windows FAT32 filesystem time diff

  private static PlatformFileFactory platformFileFactory;

  private static boolean initCalled = false;

  // Disable all user-interaction.
  private static boolean allowUserInteraction = false;
  private static boolean allowNative = Boolean.valueOf(System.getProperty(PlatformManager.class.getName() + ".allowNative", Boolean.TRUE.toString())).booleanValue();
  private static boolean allowLoadNativeFromResources = Boolean.valueOf(System.getProperty(PlatformManager.class.getName() + ".allowLoadNativeFromResources", Boolean.TRUE.toString())).booleanValue();

  private static final Logger LOG = Logger.getLogger(PlatformManager.class.getName());
  private static final int BUFFER_SIZE = 8192;

  @NonNls
  private static final String DIGEST_ALGORITHM = "MD5";

  private PlatformManager() {
  }

  public static boolean getAllowUserInteraction() {
    return allowUserInteraction;
  }

  /**
   * False by default.
   *
   * @param allow should be true if a user interaction can't be frozen
   */
  public static void setAllowUserInteraction(@NonNls boolean allow) {
    allowUserInteraction = allow;
  }

  /**
   * Loads platform-dependent library.
   *
   * @param libName library name.
   * @see #loadLibraryFromResources(String, String)
   */
  public static void loadLibrary(@NonNls String libName) {
    if (libName == null) throw new NullPointerException("libName");

    try {
      // The plain JVM lookup is tried first; its failure is swallowed so the manual walk over
      // java.library.path can still find the mapped file name.
      System.loadLibrary(libName);
      return;
    } catch (UnsatisfiedLinkError e) {
      // lookup library in java.library.path
    }

    libName = System.mapLibraryName(libName);
    String libPath = System.getProperty("java.library.path");
    UnsatisfiedLinkError storedException = null;
    // Only entries that exist are tried. If none exists, a localized "not found" error is thrown;
    // otherwise the last load failure among the existing files is rethrown.
    StringTokenizer pathElements = new StringTokenizer(libPath, File.pathSeparator);
    while (pathElements.hasMoreElements()) {
      String dir = pathElements.nextToken();
      File library = new File(dir, libName);
      LOG.log(Level.FINEST, "Trying to load native library '" + libName + "' from '" + library + "'");
      if (!library.exists()) continue;

      try {
        loadLibraryFromFile(library);
        return;
      } catch (UnsatisfiedLinkError ex) {
        storedException = ex;
      }
    }

    if (storedException == null) {
      String msg = CommonsLocalization.getInstance().formatMessage("net.lorrerel.platform.PlatformManager.loadLibrary.errorMessage", libName, libPath);
      throw new UnsatisfiedLinkError(msg);
    }

    throw storedException;
  }

  /**
   * Loads the specified library from the jar resources using the class loader of this class.<br/>
   * It searches in the specified package with following paths:
   * <ul>
   * <li><code><i>pkgName</i>/<i>os.name</i>/<i>os.arch</i>/<i>unicode</i>/<i>libName</i></code>
   * <li><code><i>pkgName</i>/<i>os.name</i>/<i>os.arch</i>/<i>ansi</i>/<i>libName</i></code>
   * <li><code><i>pkgName</i>/<i>os.name</i>/<i>os.arch</i>/<i>libName</i></code>
   * <li><code><i>pkgName</i>/<i>os.name</i>/<i>libName</i></code>
   * </ul>
   * <p/>
   * If found, it copies library from resources to a temp file and loads the library from this file.
   *
   * @param packageName package name
   * @param libName     library name
   */
  public static void loadLibraryFromResources(@NonNls String packageName, @NonNls String libName) {
    // Resources are looked up with this class's own loader, not the caller's; use the
    // three-argument unpackLibrary to choose another loader.
    File libFile = unpackLibrary(packageName, libName, PlatformManager.class.getClassLoader());
    if (libFile != null) {
      LOG.log(Level.FINE, "Successfully loaded library  " + libName + " (temp file is " + libFile + ")");
      System.load(libFile.getAbsolutePath());
    } else {
      // lookup library in java.library.path
      LOG.log(Level.WARNING, "Failed to load '" + libName + "' from the resources. Trying to load from " + System.getProperty("java.library.path"));
      loadLibrary(libName);
    }
  }

  /**
   * Lookups shared library in all possible locations and copies a library to the temporary directory.<br/>
   * Does not load the library.<br/>
   * Look at the documentation for {@link #loadLibraryFromResources(String, String)}
   * to figure out what are locations.
   *
   * @param packageName  resources package name
   * @param libName      library name
   * @param cl           class loader you want to use to lookup resources
   * @return the temporary file with the library contents or null if failed.
   */
  public static File unpackLibrary(@NonNls String packageName, @NonNls String libName, ClassLoader cl) {
    if (packageName == null) throw new NullPointerException("packageName");

    if (allowLoadNativeFromResources) {
      String fullName = System.mapLibraryName(libName);

      List<String> paths = new ArrayList<String>();
      // More specific directories come first: the ansi or unicode variant for Windows, then
      // os/arch, then os only. The first resource found wins and later paths are not tried.
      if (isWindows9x()) {
        paths.add(getOsName() + "/" + getArch() + "/ansi");
      } else if (isWindowsNT()) {
        paths.add(getOsName() + "/" + getArch() + "/unicode");
      }
      paths.add(getOsName() + "/" + getArch());
      paths.add(getOsName());

      for (String path : paths) {
        String name = packageName + "/" + path + "/" + fullName;
        LOG.log(Level.FINEST, "Trying to load native library '" + fullName + "' from '" + name + "' using class loader " + cl);
        URL url = cl.getResource(name);
        if (url != null) {
          LOG.log(Level.FINEST, "URL for library '" + fullName + "' is " + url);
          return unpackLibrary(url, fullName, libName);
        }
      }
    } else {
      LOG.log(Level.FINEST, "Support for loading native libraries from the resources is disabled.");
    }

    return null;
  }

  /**
   * @param url      the URL of the library that was already resolved
   * @param fullName library name with the extension
   * @param libName  library name without extension
   */
  private static File unpackLibrary(URL url, String fullName, @NonNls String libName) {
    try {
      // A library already on the local file system is returned in place with no copy; only jar or
      // remote resources are unpacked to the temp directory.
      if (url.getProtocol().equalsIgnoreCase("file")) {
        return new File(url.toURI());
      } else {
        long t0 = LOG.isLoggable(Level.FINEST) ? System.nanoTime() : 0;
        // Suffix starts at the first dot, so "libfoo.so.1" keeps ".so.1" and a name without a dot
        // gets no suffix.
        int dotIndex = fullName.indexOf('.');
        String libNameSuffix = dotIndex != -1 ? fullName.substring(dotIndex) : "";
        BigInteger libHashCode = calcHashCode(url);
        // The temp file is named by the content digest, e.g. a digest of 0x1f... plus suffix ".so"
        // gives "1f....so". Identical library bytes always map to one file, so repeated runs and
        // different jars with the same binary share it.
        File tempDir = getUserSpecificTempDirectory();
        File tempLibFile = new File(tempDir, libHashCode.toString(16) + libNameSuffix);
        // An existing file with this name is reused only when its digest matches; otherwise the
        // library is written to a separate file and then moved into place in one step.
        if (!hasContent(tempLibFile, libHashCode)) {
          File partFile = File.createTempFile(libHashCode.toString(16), ".tmp", tempDir);
          try {
            transferUrlToFile(url, partFile);
            Files.move(partFile.toPath(), tempLibFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
          } catch (IOException e) {
            // another process may have moved the same library into place meanwhile
            if (!hasContent(tempLibFile, libHashCode)) throw e;
          } finally {
            partFile.delete();
          }
        }

        long t1 = LOG.isLoggable(Level.FINEST) ? System.nanoTime() : 0;
        LOG.log(Level.FINEST, "Unpacking library " + libName + " took {0} ms", (double)(t1 - t0) / 1000000.);
        return tempLibFile;
      }
    } catch (URISyntaxException e) {
      throw new AssertionError(e); // bug
    } catch (IOException e) {
      UnsatisfiedLinkError ule = new UnsatisfiedLinkError(e.getMessage());
      ule.initCause(e);
      throw ule;
    }
  }

  private static void loadLibraryFromFile(File libFile) {
    System.load(libFile.getAbsolutePath());
    LOG.log(Level.FINE, "Successfully loaded library from " + libFile);
  }

  private static void transferUrlToFile(URL url, File tempLibFile) throws IOException {
    InputStream in = url.openConnection().getInputStream();
    try {
      OutputStream out = new FileOutputStream(tempLibFile);
      try {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
          out.write(buffer, 0, bytesRead);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /** Whether the file exists and its content has the given digest. */
  private static boolean hasContent(File file, BigInteger hashCode) throws IOException {
    return file.isFile() && hashCode.equals(calcHashCode(file.toURI().toURL()));
  }

  private static BigInteger calcHashCode(URL url) throws IOException {
    try {
      MessageDigest md5 = MessageDigest.getInstance(DIGEST_ALGORITHM);
      InputStream in = url.openConnection().getInputStream();
      try {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
          md5.update(buffer, 0, bytesRead);
        }
      } finally {
        in.close();
      }
      // Signum 1 keeps the number non-negative, so toString(16) never yields a leading minus sign;
      // leading zero bytes of the digest are dropped from the hex text.
      return new BigInteger(1, md5.digest());
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);  // bug
    }
  }

  private static File getUserSpecificTempDirectory() {
    // The directory is per user name, so different accounts do not share or overwrite each other's
    // unpacked files. The mkdirs result is ignored; a failure surfaces later as an IOException
    // from createTempFile.
    File tempDir = new File(System.getProperty("java.io.tmpdir"), "jxdk_native_" + System.getProperty("user.name"));
    tempDir.mkdirs();
    return tempDir;
  }

  private static String getOsName() {
    if (isWindows9x() || isWindowsNT()) {
      return "windows";
    } else if (isLinux()) {
      return "linux";
    } else if (isMacOSX()) {
      return "macosx";
    } else if (isClassicMacOS()) {
      return "macos";
    } else {
      // Unknown systems use the raw os.name, which may contain spaces, as the resource directory
      // name.
      return System.getProperty("os.name");
    }
  }

  private static String getArch() {
    String arch = System.getProperty("os.arch");
    // alias architectures
    if (arch.equals("i386")) {
      return "x86";
    } else if (arch.equals("amd64")) {
      return "x86_64";
    } else {
      return arch;
    }
  }

  /**
   * Creates a file object with the server path.<br/>
   * Note: server path usually uses the '/' as a separator.
   *
   * @param path server path
   * @return platform-dependent file object
   * @see #fileFromLocalPath(String)
   */
  public static PlatformFile fileFromServerPath(@NonNls String path) {
    String localPath = path;
    // On non-Windows systems backslashes are turned into the local separator; on Windows the path
    // is left as is, since backslash is already the separator there.
    if (File.separatorChar != '\\') {
      localPath = path.replace('\\', File.separatorChar);
    }
    return fileFromLocalPath(localPath);
  }

  /**
   * Creates a file object with the local service path.
   *
   * @param path local service path
   * @return platform-dependent file object
   * @see #fileFromServerPath(String)
   */
  public static PlatformFile fileFromLocalPath(@NonNls String path) {
    if (path == null) throw new NullPointerException("path");

    return fileFromLocalPath((String) null, path);
  }

  /**
   * Creates a file object with local service paths of parent and child.
   *
   * @param parent parent.
   * @param file   local service path
   * @return platform-dependent file object
   * @see #fileFromServerPath(String)
   */
  public static PlatformFile fileFromLocalPath(@NonNls PlatformFile parent, @NonNls String file) {
    String path = parent == null ? null : parent.getPath();
    return fileFromLocalPath(path, file);
  }

  /**
   * Creates a file object with local service paths of parent and child.
   *
   * @param dir  parent absolute local file path.
   * @param file local service path
   * @return platform-dependent file object
   * @see #fileFromServerPath(String)
   */
  public static PlatformFile fileFromLocalPath(@NonNls String dir, @NonNls String file) {
    if (file == null) throw new NullPointerException("file");

    // Paths are brought to NFC so that composed and decomposed forms of the same name produce the
    // same PlatformFile. A null dir means no parent.
    dir = dir == null ? null : Normalizer.normalize(dir, Normalizer.NFC);
    file = Normalizer.normalize(file, Normalizer.NFC);
    return fileFromNormalizedPath(dir, file);
  }

  /**
   * Creates a file object with local normalized (see {@link Normalizer}) service paths of parent and child.
   *
   * @param dirName  parent absolute local file path.
   * @param fileName service path
   * @return platform-dependent file object
   * @see #fileFromServerPath(String)
   */
  public static PlatformFile fileFromNormalizedPath(@NonNls String dirName, @NonNls String fileName) {
    return getPlatformFileFactory().createPlatformFile(dirName, fileName);
  }

  public static PlatformFile fileFromLocalPath(@NonNls File dir, @NonNls String file) {
    return fileFromLocalPath(new File(dir, file));
  }

  public static PlatformFile fileFromLocalPath(@NonNls File file) {
    return getPlatformFileFactory().createPlatformFile(file);
  }

  /**
   * Returns <code>true</code> if the file system supports symbolic links
   */
  public static boolean supportsSymLinks() {
    return getPlatformFileFactory().supportsSymLinks();
  }

  /**
   * Returns <code>true</code> if the file system supports file attributes
   */
  public static boolean supportsFileAttributes() {
    return getPlatformFileFactory().supportsAttributes();
  }

  /**
   * Returns <code>true</code> if the file system supports read-only flag
   */
  public static boolean supportsReadOnlyFiles() {
    return getPlatformFileFactory().supportsReadOnly();
  }

  /**
   * Returns <code>true</code> if the file system supports file editing (rename, copy, setXXX)
   */
  public static boolean supportsFileEdit() {
    return getPlatformFileFactory().supportsEdit();
  }

  /**
   * Locks file before performing any operations with it.
   *
   * @param file file to lock
   * @return lock object
   * @throws java.io.IOException if IO error occurred
   */
  public static PlatformFileLock lockFile(PlatformFile file) throws IOException, InterruptedException {
    if (file == null) throw new NullPointerException("file");

    return PurePlatformFileLock.lock(file);
  }

  /**
   * Locks file before performing any operations with it.
   *
   * @param file file to lock
   * @return lock object or null if file is currently in use.
   * @throws java.io.IOException if IO error occurred
   */
  public static PlatformFileLock tryLockFile(PlatformFile file) throws IOException {
    if (file == null) throw new NullPointerException("file");

    return PurePlatformFileLock.tryLock(file);
  }

  public static void addDropTargetListener(Component component, PlatformDragListener listener) throws TooManyListenersException {
    DragListenerAdapter.attachToComponent(component, listener);
  }

  public static void removeDropTargetListener(Component component, PlatformDragListener listener) {
    DragListenerAdapter.removeFromComponent(component, listener);
  }

  public static void addDragGestureListener(Component component, PlatformDragGestureListener listener) throws TooManyListenersException {
    DragGestureListenerAdapter.attachToComponent(component, listener);
  }

  public static void removeDragGestureListener(Component component, PlatformDragGestureListener listener) {
    DragGestureListenerAdapter.removeFromComponent(component, listener);
  }

  /**
   * Creates a temporary platform file.
   *
   * @param prefix the prefix string to be used in generating the file's name; must not be empty
   * @param suffix the suffix string to be used in generating the file's name; may be <code>null</code>,
   *               in which case the suffix <code>".tmp"</code> will be used
   * @return platform file with local service path.
   */
  public static PlatformFile createTempFile(@NonNls String prefix, @NonNls String suffix) throws IOException {
    return fileFromLocalPath(File.createTempFile(validatedprefix(prefix), suffix).getPath());
  }

  public static PlatformFile createTempFile(@NonNls String prefix, @NonNls String suffix, @NonNls String path) throws IOException {
    return fileFromLocalPath(File.createTempFile(validatedprefix(prefix), suffix, new File(path)).getPath());
  }

  private static String validatedprefix(String prefix) {
    if (prefix == null) throw new NullPointerException("prefix");
    if (prefix.length() == 0) throw new IllegalArgumentException("empty prefix");
    // The "__" appended to the prefix also makes short prefixes valid, since File.createTempFile
    // requires at least three characters; "a" becomes "a__".
    return prefix + "__";
  }

  public static PlatformFile getSpecialFolder(FolderType type) {
    // init runs before the null check, so the factory is created even when the call then fails.
    init();

    if (type == null) throw new NullPointerException("type");
    return platformFileFactory.getSpecialFolder(type);
  }


  /**
   * Returns the current computer name.<p/>
   * On MacOSX internet suffixes such as ".local" or ".www" are stripped out.<br/>
   * For example, a computer with the name <code>My laptop.local</code> is called <code>My laptop</code>
   * on MacOSX platform.
   *
   * @return the current computer name
   * @throws java.net.UnknownHostException if this host name could not be resolved into an address
   */
  public static String getComputerName() throws UnknownHostException {
    // we have to strip out ".local" for macosx because
    // it returns a name like
    // <name>.local
    try {
      if (isMacOSX()) {
        String computerName = InetAddress.getLocalHost().getHostName();
        // Everything from the first dot on is dropped, so "My laptop.local" becomes "My laptop"
        // and "host.example.com" becomes "host".
        int index = computerName.indexOf('.');
        if (index != -1) {
          computerName = computerName.substring(0, index);
        }

        return computerName;
      } else {
        return InetAddress.getLocalHost().getHostName();
      }
    } catch (UnknownHostException uhe) {
      // When the local host name cannot be resolved, the exception message is expected to start
      // with the name followed by a colon, as in "myhost: myhost". That prefix is returned, and
      // the exception is rethrown only if no such prefix exists.
      String host = uhe.getMessage(); // host = "<host>: <host>"
      if (host != null) {
        int colon = host.indexOf(':');
        if (colon > 0) {
          return host.substring(0, colon);
        }
      }

      throw uhe;
    }
  }

  public static void setAllowNative(boolean value) {
    // When the flag changes after the factory exists, the factory is rebuilt at once; before the
    // first init only the flag changes, and creation is deferred.
    if (allowNative != value) {
      allowNative = value;
      if (initCalled) {
        initCalled = false;
        init();
      }
    }
  }

  public static boolean getAllowNative() {
    return PlatformManager.allowNative;
  }

  private static PlatformFileFactory getPlatformFileFactory() {
    // Lazy creation happens here without locking; init itself is synchronized and guarded by
    // initCalled, so concurrent first calls still create only one factory.
    if (platformFileFactory == null) {
      init();
    }
    return platformFileFactory;
  }

  /**
   * Determines whether a file system is case-sensitive or not.
   *
   * @return true if a file system is case-sensitive.
   */
  public static boolean isSystemCaseSensitive() {
    // Windows and Mac OS are case-insensitive
    if (isMacOS() || isWindows()) return false;
    // This probe compares two File objects whose names differ only in case; File.equals follows
    // the platform's case rules and touches no disk.
    File file1 = new File("test.TEST");
    File file2 = new File("TEST.test");
    return !file1.equals(file2);
  }

  public static boolean isEqualFileTime(Date t1, Date t2) {
    // Both dates must be non-null.
    return isEqualFileTime(t1.getTime(), t2.getTime());
  }

  /**
   * Compares timestamps of two PlatformFiles, possibly from different file system.
   * Take into account Windows FAT32 filesystem time diff.
   *
   * @param t1 ms timestamp of the first file.
   * @param t2 ms timestamp of the second file.
   * @return true if timestamps are equal or their difference is two seconds or less.
   */
  public static boolean isEqualFileTime(long t1, long t2) {
    // Two timestamps within DISK_DELTA (2000 ms) count as equal, so 10000 and 11999 match but
    // 10000 and 12001 do not.
    return t1 == t2 || Math.abs(t1 - t2) <= DISK_DELTA;
  }

  /** The blank images that stand in for the icons a platform does not know, one a size. */
  private static final Map<Integer, RenderedImage> BLANK_ICONS = new ConcurrentHashMap<>();

  /**
   * @param hint icon type to get
   * @param size a suggested size of the resulting icon
   * @return image of the icon or null in headless mode
   */
  public static RenderedImage getSpecialIcon(IconType hint, int size) {
    init();

    if (hint == null) throw new NullPointerException("type");
    if (size <= 0) throw new IllegalArgumentException("size <= 0");
    // In headless mode null is returned only after the arguments have been checked, so invalid
    // arguments still throw.
    if (GraphicsEnvironment.isHeadless()) {
      return null;
    }
    // A factory without the icon (the pure Java one knows none) answers null: a blank image of
    // the size stands in for it, the same one at every call, as a platform's cached icon is.
    final RenderedImage icon = platformFileFactory.getSpecialIcon(hint, size);
    return icon != null ? icon : BLANK_ICONS.computeIfAbsent(size, s -> new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB));
  }


  private static synchronized void init() {
    if (!initCalled) {
      platformFileFactory = createFactory();
      initCalled = true;
    }
  }

  private static PlatformFileFactory createFactory() {
    PlatformFileFactory factory;
    if (allowNative) {
      if (isMacOSX()) {
        LOG.log(Level.FINE, "using MacOS X platform");
        factory = new MacOSXPlatformFileFactory();
      } else if (isLinux() || isIrix() || isSolaris()) {
        LOG.log(Level.FINE, "using Unix platform");
        factory = new UnixPlatformFileFactory();
      } else if (isWindows()) {
        LOG.log(Level.FINE, "using Windows platform");
        factory = new WindowsPlatformFileFactory();
      } else {
        LOG.log(Level.FINE, "using pure platform");
        factory = new PurePlatformFileFactory();
      }
    } else {
      LOG.log(Level.FINE, "native platform support disabled");
      factory = new PurePlatformFileFactory();
    }
    try {
      // Any factory whose version differs from this constant is rejected with an AssertionError,
      // so native code and Java stay in lockstep. A native factory whose library was never loaded
      // fails here with UnsatisfiedLinkError, which is rewrapped as a version error with the link
      // error kept as its cause.
      if (factory.getSpecificationVersion() != CURRENT_SPECIFICATION_VERSION) {
        throw new AssertionError("Invalid native library version [actual=" + factory.getSpecificationVersion() + ", expected=" + CURRENT_SPECIFICATION_VERSION + "]");
      }
    } catch (UnsatisfiedLinkError ule) {
      AssertionError error = new AssertionError("Invalid native library version [actual=<unknown>, expected=" + CURRENT_SPECIFICATION_VERSION + "]");
      error.initCause(ule);
      throw error;
    }
    LOG.log(Level.FINE, "used PlatformFile version: {0}", factory.getSpecificationVersion());
    return factory;
  }

  public static boolean isMacOS() {
    // The substring match covers both classic Mac OS and "Mac OS X".
    return System.getProperty("os.name").indexOf("Mac OS") != -1;
  }

  public static boolean isClassicMacOS() {
    return System.getProperty("os.name").equals("Mac OS");
  }

  public static boolean isMacOSX() {
    return System.getProperty("os.name").equals("Mac OS X");
  }

  public static boolean isWindows() {
    return System.getProperty("os.name").indexOf("Windows") != -1;
  }

  public static boolean isWindowsNT() {
    // Any Windows name that is not 95, 98 or Me counts as NT.
    return isWindows() && !isWindows9x();
  }

  public static boolean isWindowsVista() {
    String os = System.getProperty("os.name");
    return os.contains("Windows") && os.contains("Vista");
  }

  public static boolean isWindows7() {
    String os = System.getProperty("os.name");
    String osVersion = System.getProperty("os.version");
    // The name and the version must both match; a "Windows 7" name with another version is
    // rejected.
    return os.contains("Windows 7") && osVersion.startsWith("6.1");
  }

  public static boolean isWindowsServer2008() {
    String os = System.getProperty("os.name");
    String osVersion = System.getProperty("os.version");
    // Win2008 and Win7 have the same os.version (6.1), Vista has the os.version=6.0
    return os.contains("Windows Server 2008") && osVersion.startsWith("6.1");
  }

  public static boolean isWindows9x() {
    @NonNls final String[] WINDOWS_9X_NAMES = {"Windows 95", "Windows 98", "Windows Me"};

    for (String osName : WINDOWS_9X_NAMES) {
      if (System.getProperty("os.name").equalsIgnoreCase(osName)) return true;
    }

    return false;
  }

  public static boolean isLinux() {
    return System.getProperty("os.name").equals("Linux");
  }

  public static boolean isSolaris() {
    return System.getProperty("os.name").equals("SunOS");
  }

  public static boolean isIrix() {
    return System.getProperty("os.name").equals("Irix");
  }

  public static String getGenericOSFlavor() {
    String platform;
    if (isWindows()) {
      platform = "windows";
    } else if (isMacOS() || isMacOSX()) {
      platform = "mac";
    } else {
      platform = "unix";
    }
    return platform;
  }

  /**
   * A type-safe enumeration: instances exist only as these constants, so identity comparison is
   * enough, and VALUES is read-only.
   */
  public static class FolderType {
    public static final FolderType USER_PREFERENCES = new FolderType("USER_PREFERENCES");
    public static final FolderType USER_CACHES = new FolderType("USER_CACHES");
    public static final FolderType USER_LOGS = new FolderType("USER_LOGS");
    public static final FolderType APPLICATION_DATA = new FolderType("APPLICATION_DATA");
    public static final FolderType LOCAL_APPLICATION_DATA = new FolderType("LOCAL_APPLICATION_DATA");

    private static final FolderType[] PRIVATE_VALUES = {
      USER_PREFERENCES,
      USER_CACHES,
      USER_LOGS,
      APPLICATION_DATA,
      LOCAL_APPLICATION_DATA
    };

    public static final List<FolderType> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));


    private final String name;

    private FolderType(@NonNls String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

  /**
   * Fixed set of icon kinds, shaped like FolderType; the name is only used for toString.
   */
  public static class IconType {
    public static final IconType FOLDER_ICON = new IconType("folder");
    public static final IconType UNKNOWN_ICON = new IconType("unknown");
    public static final IconType TRASH_FULL_ICON = new IconType("trash-full");

    private static final IconType[] PRIVATE_VALUES = {
      FOLDER_ICON,
      UNKNOWN_ICON,
      TRASH_FULL_ICON
    };

    public static final List<IconType> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));


    private final String name;

    private IconType(@NonNls String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

}
