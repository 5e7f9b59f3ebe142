/*
 * Fades the icon of a local file node whose file is missing from disk. getMutatorFlags admits
 * nodes through LOCAL_FILE_NODE_FILTER and skips folders unless testFolders is set. It records
 * whether the node is a folder and whether its local file exists. getIcon wraps the icon in a
 * CompositeIcon driven by NO_LOCAL_COPY_CC when both flags are present and the file is absent.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.platform.PlatformFile;

/**
 * I fade out a currently selected icon if we know that a given file does not exist in the file system.
 */
public class FileExistenceIconMutator implements IconMutator {
    private static final String FILEEXISTS = "FileExistenceIconMutator.fileExists";
    private static final String ISFOLDER = "FileExistenceMutator.isFolder";

    public Collection<PropertyKey> getKeys() {
        return Collections.emptyList();
    }

    private final boolean testFolders;

    public FileExistenceIconMutator() {
        this(true);
    }

    public FileExistenceIconMutator(boolean testFolders) {
        this.testFolders = false;  //folders are not tested yet
    }

    /**
     * The filter is built once in the static block: FileCommands is accepted, and version control
     * folders, asset files, links and projects are rejected.
     */
    public static final ClassNodeFilter LOCAL_FILE_NODE_FILTER = new ClassNodeFilter();

    static {
        LOCAL_FILE_NODE_FILTER.accept(FileCommands.class);
        LOCAL_FILE_NODE_FILTER.reject(VersionControlFolderNode.class);
        LOCAL_FILE_NODE_FILTER.reject(AbstractAssetFileNode.class);
        LOCAL_FILE_NODE_FILTER.reject(LinkNode.class);
        LOCAL_FILE_NODE_FILTER.reject(ProjectNode.class);
    }


    public Map<String, Object> getMutatorFlags(Node node, PropertyMap values, Map<String, Object> mutatorFlags) throws CommandFailedException {
        if (LOCAL_FILE_NODE_FILTER.accept(node) && (testFolders || !(node instanceof FolderNode))) {
            mutatorFlags.put(ISFOLDER, node instanceof FolderNode);

            try {
                // The cast relies on the filter admitting only FileCommands nodes.
                PlatformFile file = ((FileCommands) node).getLocalFile();
                mutatorFlags.put(FILEEXISTS, file.exists());
            }
            catch (PropertyNotSetException e) {
                // A node with no local path set counts as missing and is faded too.
                mutatorFlags.put(FILEEXISTS, Boolean.FALSE);
            }
        }

        return mutatorFlags;
    }

    public Icon getIcon(Icon currentIcon, Map<String, ?> mutatorFlags) {
        Boolean isFolderObject = (Boolean) mutatorFlags.get(ISFOLDER);
        Boolean existsObject = (Boolean) mutatorFlags.get(FILEEXISTS);
        // Both flags are set together, so a missing flag means the node was never tested and the
        // icon passes through.
        if (isFolderObject != null && existsObject != null) {
            if (!existsObject) {
                currentIcon = new CompositeIcon(currentIcon, NO_LOCAL_COPY_CC);
            }
        }
        return currentIcon;
    }

    private static final CompositeContext NO_LOCAL_COPY_CC = new CompositeContext() {
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
            int xx = src.getWidth();
            int yy = src.getHeight();
            for (int x = src.getMinX(); x < xx; x++) {
                for (int y = src.getMinY(); y < yy; y++) {
                    int[] dstPixel = new int[4];
                    src.getPixel(x, y, dstPixel);
                    // whiteness cycles through 1, 2 and 3 along the diagonals, which gives a
                    // striped fade. Each color channel moves toward 255 by 1/whiteness of its gap,
                    // so a 0 channel becomes 255, 127 or 85, while the fourth band is copied
                    // unchanged.
                    int whiteness = ((x + y) % 3) + 1;
                    dstPixel[0] += (255 - dstPixel[0]) / whiteness;
                    dstPixel[1] += (255 - dstPixel[1]) / whiteness;
                    dstPixel[2] += (255 - dstPixel[2]) / whiteness;
                    dstOut.setPixel(x, y, dstPixel);
                }
            }
        }

        // There is nothing to release, because this shared context holds no resources.
        public void dispose() {
        }
    };
}
