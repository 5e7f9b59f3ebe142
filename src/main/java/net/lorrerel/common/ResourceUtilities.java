package net.lorrerel.common;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Icon;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * Utilities to help load-resources
 */
public class ResourceUtilities {
    /**
     * Private so the class is used only through its static methods and never instantiated.
     */
    private ResourceUtilities() {
    }

    /**
     * Returns an InputStream to read a resource.
     * 
     * @param name  resource name
     * @param loader  class loader
     * @return  an InputStream
     * @throws IOException  if there is an IO problem
     * @throws MissingResourceException  if the resource can't be found
     */
    public static InputStream getResourceInputStream(@NonNls final String name, final ClassLoader loader)
            throws IOException {
        // The caller owns the returned stream and must close it.
        return getResourceURL(name, loader).openStream();
    }

    /**
     * Returns an InputStream to read a resource.
     * 
     * @param name  resource name
     * @return  an InputStream
     * @throws IOException  if there is an IO problem
     * @throws MissingResourceException  if the resource can't be found
     */
    public static InputStream getResourceInputStream(@NonNls final String name) throws IOException {
        return getResourceURL(name).openStream();
    }

    
    /**
     * Returns the URL for a resources in a specified class loader.
     * 
     * @param name  resource name
     * @param loader  class loader
     * @return  the resource URL
     * @throws MissingResourceException  if the resource can't be found
     */
    public static URL getResourceURL(@NonNls final String name, final ClassLoader loader) {
        // A null loader here throws NullPointerException rather than MissingResourceException.
        final URL url = loader.getResource(name);
        if (url == null) {
            final String errorMsg = "Resource '" + name + "' not found";
            // Turning a null lookup into MissingResourceException means every loader-based helper
            // in this class either returns a URL or throws, so callers never check for null.
            throw new MissingResourceException(errorMsg, ResourceUtilities.class.getName(), name);
        }
        return url;
    }
    

    /**
     * Returns the URL for a resources in the current class loader.
     * 
     * @param name  resource name
     * @return  the resource URL
     * @throws MissingResourceException  if the resource can't be found
     */
    public static URL getResourceURL(@NonNls final String name) {
        // Try in base classloader (e.g. application)
        URL url = ResourceUtilities.class.getClassLoader().getResource(name);

        // if url == null, then try in plugin-classloader
        if (url != null) {
            // The application loader wins whenever both loaders can see the same name.
            return url;
        }
        
        // try in plugin-class-loader
        url = getResourceURL(name, PluginClassLoader.getInstance());        
        // Throws MissingResourceException when the plugin loader also fails, so a miss in both
        // places is reported once under the same name.
        return url;
    }


    /**
     * Loads an icon.
     * 
     * @param name  resource name
     * @param loader  classloader
     * @return  an icon
     * @throws MissingResourceException  if the resource can't be found
     */
    public static Icon loadIconResource(@NonNls final String name, final ClassLoader loader) {
        // The image comes from the given loader only, with no fallback to the plugin loader.
        return ImageUtilities.toIcon(loadImageResource(name, loader));
    }

    /**
     * Loads an icon.
     * 
     * @param name  resource name
     * @return  an icon
     * @throws MissingResourceException  if the resource can't be found
     */
    public static Icon loadIconResource(@NonNls final String name) {
        // Uses the two-step lookup: the application loader first, then the plugin loader.
        return ImageUtilities.toIcon(loadImageResource(name));
    }

    /**
     * Loads an image.
     * 
     * @param name  resource name
     * @param loader  classloader
     * @return  an image
     * @throws MissingResourceException  if the resource can't be found
     */
    public static Image loadImageResource(@NonNls final String name, final ClassLoader loader) {
        return loadImage(getResourceURL(name, loader));
    }

    /**
     * Loads an image.
     * 
     * @param name  resource name
     * @return  an image
     * @throws MissingResourceException  if the resource can't be found
     */
    public static Image loadImageResource(@NonNls final String name) {
        return loadImage(getResourceURL(name));
    }

    /**
     * Toolkit.getImage may load the image lazily and can cache it by URL, so a bad image file may
     * only show up when the image is drawn.
     */
    private static Image loadImage(final URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * Extracts resources from a folder to another (temp) folder.
     * 
     * @param resourcePathOfDir  path to the directory in the classpath to load the files from.
     * @param suffix  limit extraction to files with this file extension
     * @param outputDir  folder to extract all files to
     * @return  a List of files that were copied 
     * @throws IOException  if there is an IO problem
     */
    public static List<File> unpackResources(final String resourcePathOfDir,
                                             final String suffix, final File outputDir,
                                             final Class<?> classToGetResourceFrom) throws IOException {
        // Without includeSubdirs, only files directly inside the resource directory are extracted.
        return unpackResources(resourcePathOfDir, suffix, outputDir, classToGetResourceFrom, false);
        
    }

    /**
     * Extracts resources from a folder to another (temp) folder.
     * 
     * @param resourcePathOfDir  path to the directory in the classpath to load the files from.
     * @param suffix  limit extraction to files with this file extension
     * @param outputDir  folder to extract all files to
     * @param includeSubdirs  set to <code>true</code> to extract subdirectories as well
     * @return  a List of files that were copied 
     * @throws IOException  if there is an IO problem
     */
    public static List<File> unpackResources(String resourcePathOfDir,
                                             final String suffix, final File outputDir,
                                             Class<?> classToGetResourceFrom, final boolean includeSubdirs) throws IOException {
        // Collects a trace of listing and skip decisions; it is added to the wrapped IOException
        // so a failed or empty extraction can be diagnosed.
        final StringBuilder logForError = new StringBuilder();
        try {
            // An empty suffix is allowed and matches every file; only null is refused.
            if (null == suffix) {
                throw new IllegalArgumentException("Suffix must not be null.");
            }
            final List<File> extractedFiles = new LinkedList<File>();
        
            final String resourcePath = resourcePathOfDir;
        
            // Class.getResource resolves a relative path against the class's package, so only
            // absolute paths give a location that does not depend on the chosen class.
            if (!resourcePath.startsWith("/")) {
                throw new IllegalArgumentException("resourcePath must be absolute (start with /), but is " + resourcePath);
            }
        
            if (null == classToGetResourceFrom) {
                classToGetResourceFrom = ResourceUtilities.class;
            }
        
            // With a null class the lookup uses ResourceUtilities.class, which resolves through
            // this library's loader.
            URL url = classToGetResourceFrom.getResource(resourcePath);
            if (null == url) {
                throw new FileNotFoundException("Resource '" + resourcePath + "' not found.");
            }
            // A "file" URL means the resources are an exploded directory on disk and can be listed
            // directly.
            if ("file".equals(url.getProtocol())) {
                // URL paths escape spaces and other characters (for example "%20"), so the path is
                // decoded before it is turned into a File.
                final File dirOnDisk = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
                if (dirOnDisk.isDirectory()) {
                    final FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return matchSuffix(name, suffix);
                        }
                    };
                    
                    final Collection<File> files = listFiles(dirOnDisk, filter, includeSubdirs);
                    logForError.append("listFiles(" + dirOnDisk + ", " + suffix + ", " + includeSubdirs + ") = " + files);
                    final String baseDirPath = dirOnDisk.getAbsolutePath();
                    for (File curFile : files) {
                        if (curFile.isFile()) {
                            // The directory's absolute path is cut off to keep the part below it.
                            // For example "/a/res/sub/x.txt" under "/a/res" gives "./sub/x.txt",
                            // so subdirectories are rebuilt under outputDir.
                            final String relativePath = "./" + curFile.getAbsolutePath().substring(baseDirPath.length());
                            final PlatformFile platformFile = PlatformManager.fileFromLocalPath(curFile);
                            File target = new File(outputDir, relativePath);
                            final File parentFolder = target.getParentFile();
                            if (null != parentFolder && !parentFolder.exists()) {
                                if (!parentFolder.mkdirs()) {
                                    throw new IOException("Failed to create parent folder '" + parentFolder);
                                }
                            }
                            platformFile.copyFile(target);
                            extractedFiles.add(target);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Expected " + dirOnDisk.getAbsolutePath() + " to be a directory, but is not or does not exist.");
                }
            } else if ("jar".equals(url.getProtocol())) {
                // A jar URL's file part looks like "file:/path/app.jar!/dir/". The jar path is the
                // text between "file:" and '!'.
                final String completeFileName = URLDecoder.decode(url.getFile(), "UTF-8");
                if (!completeFileName.startsWith("file:")) {
                    throw new UnsupportedOperationException("URL-Protocol for resources not supported. Is:" + completeFileName + ". Only \"file:\" supported.");
                }
                // If there is no '!', indexOf returns -1 and substring throws. The catch below
                // rewraps that as an IOException.
                String jarFileName = completeFileName.substring("file:".length(), completeFileName.indexOf('!'));
                logForError.append("complete path to the resource is supposed to be: " + completeFileName);
                // On Windows the decoded path starts with a slash before the drive letter, as in
                // "/C:/...". The slash is removed so JarFile gets "C:/...".
                if (PlatformManager.isWindows()) {
                    jarFileName = jarFileName.substring(1);
                }
                // Jar entry names have no leading slash and directories end in '/'. The prefix is
                // normalized so that "/res" and "/res/" both match entries like "res/x.txt" and
                // not "resources/x.txt".
                if (resourcePathOfDir.charAt(0) == '/') {
                    resourcePathOfDir = resourcePathOfDir.substring(1);
                }
                if (!resourcePathOfDir.endsWith("/")) {
                    resourcePathOfDir = resourcePathOfDir + "/";
                }
                
                logForError.append("attempting to read from jar file " + jarFileName + "\n");
                JarFile jFile = new JarFile(jarFileName);
                try {
                    for (Enumeration<JarEntry> entries = jFile.entries(); entries.hasMoreElements();) {
                        final JarEntry entry = entries.nextElement();
                        // The prefix is compared without regard to case, so entries whose
                        // directory differs from the request only in case are also extracted.
                        if (StringUtilities.startsWithIgnoreCase(entry.getName(), resourcePathOfDir) && !entry.isDirectory()) {
                            final String remaining = entry.getName().substring(resourcePathOfDir.length());
                            // Any '/' left in the remainder means the entry is in a subdirectory.
                            // Such entries are kept only when includeSubdirs is set.
                            if (includeSubdirs || remaining.indexOf('/') < 0) {
                                if (matchSuffix(remaining, suffix)) {
                                    InputStream sourceStream = null;
                                    OutputStream targetStream = null;
                                    try {
                                        sourceStream = jFile.getInputStream(entry);
                                        final File targetFile = new File(outputDir, remaining);
                                        final File parentFolder = targetFile.getParentFile();
                                        if (null != parentFolder) {
                                            // The result of mkdirs is not used because the folder
                                            // may already exist. The checks that follow decide
                                            // whether the folder can be used.
                                            parentFolder.mkdirs();
                                            if (!parentFolder.exists()) {
                                                throw new IOException("Failed to create parent folder '" + parentFolder + ". exists=false");
                                            }
                                            if (!parentFolder.isDirectory()) {
                                                throw new IOException("Failed to create parent folder '" + parentFolder + ". isDirectory=false");
                                            }
                                        }
                                        targetStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                                        StreamUtilities.transfer(sourceStream, targetStream);
                                        extractedFiles.add(targetFile);
                                    } finally {
                                        // Both streams are closed per entry so file handles don't
                                        // pile up across many entries. The jar itself is closed in
                                        // the outer finally.
                                        StreamUtilities.closeSilent(sourceStream);
                                        StreamUtilities.closeSilent(targetStream);
                                    }
                                } else {
                                    logForError.append("ignoring because of wrong suffix: " + entry.getName() + "\n");
                                }
                            } else {
                                logForError.append("ignoring because subdir: " + entry.getName() + "\n");
                            }
                        } else {
                            logForError.append("ignoring because in wrong directory: " + entry.getName() + "\n");
                        }
                    }
                } finally {
                    StreamUtilities.closeSilent(jFile);
                }
            } else {
                throw new UnsupportedOperationException("URL-Protocol for resources not supported:" + url + ".");
            }
            // Finding nothing to extract counts as failure, so a caller never gets an empty list.
            if (extractedFiles.size() == 0) {
                throw new IOException("No files extracted.");
            }
            return extractedFiles;
        } catch (final Exception e) {
            final IOException newIOE = new IOException(e.getMessage() + " resourcePathOfDir=" + resourcePathOfDir + ", suffix=" + suffix + ", classToGetResourceFrom=" + classToGetResourceFrom + ", includeSubdirs=" + includeSubdirs + ". Additional information:\n" + logForError.toString());
            newIOE.initCause(e);
            throw newIOE;
        }
    }

    /**
     * Creates a raw copy of a resource. The result is a file with the same name of the resource
     * relative to the directory passed in <code>target</code> param. If <code>target</code> is null,
     * a temporary folder is used as that directory; if it is a file, it is used as result instead.
     * 
     * @param resourceFilePath  resource to copy.
     * @param target  if it is a folder then extact in it, otherwise use target directly
     * @param classToGetResourceFrom  the class from which the method <code>getResource</code> from
     *   <code>Class</code> object is to be invoked.
     * @return  the resulting file
     * @throws MissingResourceException  if the resource can't be found or could not be copied
     */
    public static File unpackResource(final String resourceFilePath, File target, Class<?> classToGetResourceFrom) {
        // On a name clash in a directory target, a unique temp name is used so an existing file is
        // never overwritten. A target that is a file is overwritten directly.
        try {
            if (null == classToGetResourceFrom) {
                classToGetResourceFrom = ResourceUtilities.class;
            }
            final URL resourceAsURL = classToGetResourceFrom.getResource(resourceFilePath);
            if (null == resourceAsURL) {
                throw new FileNotFoundException("Couldn't find resource '" + resourceFilePath + "' relative to " + classToGetResourceFrom);
            }
            
            if (null == target) {
                // The argument passed to getTempFolder is not interpreted here; only the returned
                // folder is used.
                target = FileUtilities.getTempFolder(true);
            }
            
            if (target.isDirectory()) {
                final File baseDir = target;
                final int lastIndexOfSlash = resourceFilePath.lastIndexOf('/');
                String resourceFileName = lastIndexOfSlash < 0? resourceFilePath : resourceFilePath.substring(lastIndexOfSlash +1);
                target = new File(baseDir, resourceFileName);
                if (target.exists()) {
                    final int extensionIndex = resourceFileName.lastIndexOf('.');
                    final String extension = (extensionIndex < 0)? null : resourceFileName.substring(extensionIndex);
                    String bareFileName = extensionIndex < 0? resourceFileName : resourceFileName.substring(0, extensionIndex);
                    // File.createTempFile requires a prefix of at least 3 characters. Padding
                    // keeps, for example, "a.txt" working as prefix "a___".
                    if (bareFileName.length() < 3) {
                        bareFileName = bareFileName + "___";
                    }
                    // createTempFile is retried up to 10 times. If every attempt fails, target
                    // still points to the existing file and is overwritten.
                    for (int i = 0; i < 10; i++) {
                        try {
                            target = File.createTempFile(bareFileName, extension, baseDir);
                            break;
                        } catch (IOException ioe) {
                            // Do nothing, retry
                        }
                    }
                }
            }
            copyURLToFile(resourceAsURL, target);
            return target;
        } catch (IOException ioe) {
            // The target is read again here, so the message shows the last file that was tried, or
            // null if none was chosen yet.
            final MissingResourceException exception =
                    new MissingResourceException("unable to extract resource '" + resourceFilePath + "' for class "
                                                  + classToGetResourceFrom + ". target=" + (target == null? target : target.getAbsolutePath()),
                            classToGetResourceFrom.getName(), resourceFilePath);
            exception.initCause(ioe);
            throw exception;
        }
    }

    /**
     * Copies one of the project resources to file
     * 
     * @param resourceAsURL  resource URL
     * @param target  destination
     */
    private static void copyURLToFile(URL resourceAsURL, File target) throws IOException {
        InputStream input = resourceAsURL.openStream();
        try {
            // The output is created only after the input opens, so a resource that can't be read
            // leaves no empty file behind.
            OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
            try {
                StreamUtilities.transfer(input, output);
            } finally {
                StreamUtilities.closeSilent(output);
            }
        } finally {
            StreamUtilities.closeSilent(input);
        }
    }

    /**
     * Returns true if <code>name</code> ends with the given <code>suffix</code>.
     * 
     * @param name  the string to check
     * @param suffix  the suffix
     * @return true if <code>name</code> ends with the given <code>suffix</code>
     */
    private static boolean matchSuffix(final String name, final String suffix) {
        // The comparison ignores case, so ".TXT" matches ".txt". An empty suffix matches every
        // name.
        return suffix.length() == 0 || (name.length() >= suffix.length() && suffix.equalsIgnoreCase(name.substring(name.length()-suffix.length())));
    }

    /**
     * If given a single file, only that file is checked against the filter. If given a directory,
     * the contents are listed.
     */
    private static Collection<File> listFiles(File directory, FilenameFilter filter, boolean recursive) {
        // List of files / directories
        Collection<File> files = new ArrayList<File>();
        // Get files / directories in the directory
        if (directory.isFile()) {
            if (filter == null || filter.accept(directory.getParentFile(), directory.getName())) {
                files.add(directory);
            }
        } else {
            recursiveListFiles(directory, filter, recursive, files);
        }
        return files;
    }

    /**
     * Search a directory, filtering files by filter (if not <code>null</code>).
     * 
     * @param directory  the directory in which the search for files shall take place.
     * @param filter  may be <code>null</code>
     * @param recursive  set to <code>true</code> to search subdirectories recursively
     * @param allFiles  the resulting list of files
     */
    private static void recursiveListFiles(File directory, FilenameFilter filter, boolean recursive, Collection<File> allFiles) {
        // The filter is applied to files only, so subdirectories are descended into whatever
        // their names are. listFiles returns null on an I/O error or for
        // something that is not a directory, and that is treated as empty.
        File[] dirList = directory.listFiles();
        if (dirList != null) {
            for (File file : dirList) {
                if (file.isFile()) {                    
                    if (filter == null || filter.accept(directory, file.getName())) {
                        allFiles.add(file);
                    }
                } else if (recursive) {
                    recursiveListFiles(file, filter, recursive, allFiles);
                }
            }
        }
    }

}
