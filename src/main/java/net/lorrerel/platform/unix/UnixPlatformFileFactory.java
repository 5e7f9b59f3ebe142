/*
 * Factory for Unix platform files that loads the native library, reports which features are
 * supported, resolves special folders from XDG environment variables, and supplies icons. Icons
 * are found by matching a file name against the system MIME globs table, which is parsed lazily
 * into a shared static list, then asking native code for an icon name and a file path. Loaded
 * images are cached by path and scaled on each request.
 */
package net.lorrerel.platform.unix;

import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.NativeIconCache;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileFactory;
import net.lorrerel.platform.PlatformManager;

public class UnixPlatformFileFactory implements PlatformFileFactory {

    private static final Logger LOG = Logger.getLogger(UnixPlatformFileFactory.class.getName());

    private static final String LIBRARY_NAME = "unixplat";
    
    /**
     * Each line in this table that is neither blank nor a comment has the form mimetype:pattern
     * and is read once by initGlobs.
     */
    private static final String GLOBSFILE = "/usr/share/mime/globs";
    
    /**
     * Stays null until the first getMimeType call, then keeps file order, because getMimeType
     * returns the first match.
     */
    private static List<Glob> globs;
    
    /**
     * Loads the native library that both this factory's and UnixPlatformFile's native methods
     * depend on.
     */
    public UnixPlatformFileFactory() {
        PlatformManager.loadLibraryFromResources("net/lorrerel/platform/lib", LIBRARY_NAME);
    }

    public PlatformFile createPlatformFile(String dir, String file) {
        return new UnixPlatformFile(dir, file);
    }

    public PlatformFile createPlatformFile(File file) {
        return new UnixPlatformFile(file);
    }

    public native int getSpecificationVersion();

    public boolean supportsAttributes() {
        return false;
    }

    public boolean supportsSymLinks() {
        return true;
    }

    public boolean supportsReadOnly() {
        return true;
    }

    public boolean supportsEdit() {
        return false;
    }

    /**
     * Only user caches and user preferences are mapped. Every other folder type returns null.
     */
    public PlatformFile getSpecialFolder(PlatformManager.FolderType type) {
        if (type == PlatformManager.FolderType.USER_CACHES) {
            return getFromEnv("XDG_CACHE_HOME", ".cache");
        } else if (type == PlatformManager.FolderType.USER_PREFERENCES) {
            return getFromEnv("XDG_CONFIG_HOME", ".config");
        } 

        return null;
    }

    /**
     * The folder and unknown icons go through MIME type lookups, while the full-trash icon uses a
     * fixed icon name. Other types return null.
     */
    public RenderedImage getSpecialIcon(PlatformManager.IconType type, int size) {
        if (type == PlatformManager.IconType.FOLDER_ICON) {
            return getIcon(getIconName("x-directory/normal"), size);
        } else if (type == PlatformManager.IconType.UNKNOWN_ICON) {
            return getIcon(getIconName("application/octet-stream"), size);
        } else if (type == PlatformManager.IconType.TRASH_FULL_ICON) {
            return getIcon("gnome-fs-trash-full", size);        
        }

        return null;
    }
    
    
    static RenderedImage getIcon(String iconName, int size) {
        // Sizes below 16 are kept, 16 to 47 become 16, and 48 or more become 48. For example, a
        // request for 32 uses 16, and the image is scaled to 16, not 32.
        size = (size < 16) ? size : size < 48 ? 16 : 48;
        
        String iconPath = getIconPath(iconName, size);
        if (iconPath != null) {
            // The cache holds the unscaled image under its file path, and each call scales its own
            // copy. A failed load is logged and nothing is cached, so the next call retries.
            RenderedImage image = NativeIconCache.getInstance().get(iconPath);
            if (image == null) {
                try {
                    image = ImageIONoLeak.read(new File(iconPath));
                    NativeIconCache.getInstance().put(iconPath, image);
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Unable to load " + iconPath, e);
                }
            }
            if (image != null) {
                return NativeIconCache.getScaledImage(image, size);
            }
        }
        
        return null;
    }
    
    
    /**
     * The pattern must match the whole file name, and the first matching glob in file order wins.
     * Returns null if nothing matches or the table could not be read.
     */
    static String getMimeType(String filename) {
        initGlobs();
        for (Glob glob : globs) {
            if (glob.getPattern().matcher(filename).matches()) {
                return glob.getMimeType();
            }
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls build the list only once. Once globs is non-null
     * the file is never read again, even if reading stopped partway through an error.
     */
    private static synchronized void initGlobs() {
        if (globs == null) {
            globs = new ArrayList<Glob>(500);
            
            BufferedReader in;
            try {
                in = new BufferedReader(new FileReader(GLOBSFILE));
                try {
                    String s = in.readLine();
                    while (s != null) {
                        // Blank lines, lines starting with '#', and lines without a colon add
                        // nothing.
                        if (s.length() > 0 && s.charAt(0) != '#') {
                            int i = s.indexOf(':');
                            if (i >= 0) {
                                String mimeType = s.substring(0, i);
                                String fileRegExp = s.substring(i + 1);
                                // Dots are escaped before '*' becomes '.*', so the dot produced by
                                // that step is not escaped. For example, *.tar.gz becomes
                                // .*\.tar\.gz, and ? becomes a single '.'.
                                fileRegExp = fileRegExp.replaceAll("\\.", "\\\\.");
                                fileRegExp = fileRegExp.replaceAll("\\*", ".*");
                                fileRegExp = fileRegExp.replaceAll("\\?", ".");
                                globs.add(new Glob(mimeType, Pattern.compile(fileRegExp)));
                            }
                        }
                        s = in.readLine();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Error while reading '" + GLOBSFILE+ ". Native icon support will be limited.", e);
            } catch (PatternSyntaxException e) {
                LOG.log(Level.SEVERE, "Error while parsing '" + GLOBSFILE+ ". Native icon support will be limited.", e);
            }

        }
    }
    

    static native String getIconName(String mimeType);
    
    /**
     * getIcon treats a null result as no icon available for that name and size.
     */
    private static native String getIconPath(String iconName, int size);


  
    /**
     * Pairs one compiled file-name pattern with the MIME type it maps to.
     */
    private static class Glob {
        private final String mimeType;
        private final Pattern pattern;

        public Glob(String mimeType, Pattern pattern) {
            this.mimeType = mimeType;
            this.pattern = pattern;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Pattern getPattern() {
            return pattern;
        }
    }
    
    
    /**
     * A set variable is used as the whole path. Otherwise the default name is placed under
     * user.home, so with XDG_CACHE_HOME unset the cache folder is ~/.cache.
     */
    private PlatformFile getFromEnv(String env, String defaultValue) {
        
        String userConfigPath = System.getenv(env);
        if (userConfigPath == null) {
            return createPlatformFile(System.getProperty("user.home"), defaultValue);
        } else {
            return createPlatformFile(null, userConfigPath);
        }
    }
    
}
