package net.lorrerel.GUI.util;

import com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * <b>Platform independant replacements for parts of the file view framework.</b>
 * <p/>
 * The views are created lazily on first access.
 */
public class FileViewUtilities {
    private static final Logger LOG = Logger.getLogger(FileViewUtilities.class.getName());
    /** The file view, may be either a wrapper around the JFileChooser native file view or platform dependent. */
    protected static volatile FileView fileView;
    /** The file system view, may be either a wrapper around the JFileChooser native file system view or platform dependent. */
    protected static volatile FileSystemView fileSystemView;

    private FileViewUtilities() {
    }

    /**
     * Retrieves a file view instance that is usable on for the current platform and LookAndFeel.
     *
     * @return the file view that should be used.
     */
    public static FileView getFileView() {
        // Creation is lazy and unsynchronized, so two threads arriving together may both build the
        // views; the last write wins and either result is usable.
        if (fileView == null) {
            internal_createObjects();
        }
        return fileView;
    }

    /**
     * Retrieves a file system view instance that is usable on for the current platform and LookAndFeel.
     *
     * @return the file system view that should be used.
     */
    public static FileSystemView getFileSystemView() {
        if (fileSystemView == null) {
            internal_createObjects();
        }
        return fileSystemView;
    }

    /**
     * Internal method for initializing the static helpers.
     */
    private static void internal_createObjects() {
        // Captured before anything is replaced, so the non-Windows wrapper can delegate folder
        // creation to the platform default.
        final FileSystemView defaultFileSystemView = FileSystemView.getFileSystemView();
        // under Windows just take the default, elsewhere use the platform icons
        if (!PlatformManager.isWindows()) {
            fileSystemView = new FileSystemView() {
                @Override
                public File createNewFolder(File containingDir)
                        throws IOException {
                    return defaultFileSystemView.createNewFolder(containingDir);
                }

                @Override
                public Icon getSystemIcon(File f) {
                    // Icons are always requested at 16 pixels, and a file with no icon falls back
                    // to the generic unknown icon.
                    PlatformFile file = PlatformManager.fileFromLocalPath(f);
                    RenderedImage iconImage = file.getIcon(16);
                    if (iconImage == null) {
                        iconImage = PlatformManager.getSpecialIcon(PlatformManager.IconType.UNKNOWN_ICON, 16);
                    }
                    return RendererUtilities.createRenderedImageIcon(iconImage);
                }
            };
        } else {
            fileSystemView = defaultFileSystemView;
        }
        // Reached when the file system view alone was missing; an existing file view is kept
        // rather than rebuilt.
        if (fileView != null) {
            return;
        }
        //obtain the default file view of the look and feel
        FileView defaultFileView;
        try {
            // A throwaway chooser is the only way to get the look and feel's own file view, and it
            // must use the file system view chosen above.
            JFileChooser dummy = new JFileChooser(fileSystemView);
            defaultFileView = dummy.getUI().getFileView(dummy);
        } catch (Exception e) {
            // On failure fileView stays null, so the next getter call retries the whole setup.
            LOG.log(fileView == null ? Level.SEVERE : Level.FINE, "Failed to initialize a default file view: " + e);
            return;
        }
        //TODO what about MultiLookAndFeels????
        if (UIManager.getLookAndFeel().getClass() != WindowsLookAndFeel.class &&
                UIManager.getLookAndFeel().getClass() != WindowsClassicLookAndFeel.class) {
            if (!PlatformManager.isWindows()) {
                fileView = new FileView() {
                    /** @see FileView#getDescription(java.io.File ) */
                    public String getDescription(File f) {
                        return defaultFileView.getDescription(f);
                    }

                    /** @see FileView#getName */
                    public String getName(File f) {
                        return defaultFileView.getName(f);
                    }

                    /** @see FileView#getTypeDescription */
                    public String getTypeDescription(File f) {
                        return defaultFileView.getTypeDescription(f);
                    }

                    /** @see FileView#isTraversable */
                    public Boolean isTraversable(File f) {
                        return defaultFileView.isTraversable(f);
                    }

                    /** @see FileView#getIcon */
                    public Icon getIcon(File f) {
                        // Icons come from the platform-backed file system view created above.
                        return fileSystemView.getSystemIcon(f);
                    }
                };
            } else {
                fileView = new FileView() {
                    // Weak keys let entries vanish once a File is no longer referenced, so the
                    // cache cannot pin every file ever shown.
                    private Map<File, Icon> cache = new WeakHashMap<File, Icon>();

                    /** @see FileView#getDescription(java.io.File ) */
                    public String getDescription(File f) {
                        return defaultFileView.getDescription(f);
                    }

                    /** @see FileView#getName */
                    public String getName(File f) {
                        return defaultFileView.getName(f);
                    }

                    /** @see FileView#getTypeDescription */
                    public String getTypeDescription(File f) {
                        return defaultFileView.getTypeDescription(f);
                    }

                    /** @see FileView#isTraversable */
                    public Boolean isTraversable(File f) {
                        return defaultFileView.isTraversable(f);
                    }

                    /** @see FileView#getIcon */
                    public Icon getIcon(File f) {
                        Icon icon = null;
                        if (f != null) {
                            // A null icon is also stored, so a miss that produced null is queried
                            // again on each call.
                            icon = cache.get(f);
                            if (icon == null) {
                                icon = fileSystemView.getSystemIcon(f);
                                cache.put(f, icon);
                            }
                        }
                        if (icon == null) {
                            // A null file or missing icon still yields the generic unknown icon,
                            // never null.
                            icon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(PlatformManager.IconType.UNKNOWN_ICON, 16));
                        }
                        return icon;
                    }
                };
            }
        } else {
            fileView = defaultFileView;
        }
    }

}
