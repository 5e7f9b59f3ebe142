/*
 * Maps a walk over a database tree onto the local file system. initRecursionInfo is called once
 * with the root DbNode and returns a copy that pairs that node with the current local file as the
 * two roots. updateParam must then be called on that copy for each node. Each call returns another
 * copy whose local file is the root file plus the node's path below the root. Copies are shallow
 * clones, so the object they came from keeps its own fields.
 */
package net.lorrerel.JXDK.params;

import java.io.File;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Tracks recursive file system state information and creates a new RecursionParam instance for each file
 * to be handled
 */
public class LocalFileRecursionParam implements RecursionParam {
    private PlatformFile localFile = null;
    /**
     * Set only in copies made by initRecursionInfo. It stays null when no local file was given,
     * and in that case updateParam returns this unchanged.
     */
    private PlatformFile localFileRoot;
    private DbNode recursionRoot = null;

    /**
     * Sets the file to be processed or the file that is the root of a recursive processing tree
     *
     * @param file the file or root folder
     */
    public void setLocalFile(PlatformFile file) {
        localFile = file;
    }

    public PlatformFile getLocalFile() {
        return localFile;
    }

    public boolean isRecursionEnabled() {
        return true;
    }

    public LocalFileRecursionParam clone() {
        try {
            return (LocalFileRecursionParam)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);   // should not happen
        }
    }

    public LocalFileRecursionParam initRecursionInfo(Node node) throws CommandFailedException {
        if (node == null) {
            throw new NullPointerException("node == null");
        }
        // Only the first call with a DbNode sets the roots. Later calls on an initialised copy, or
        // calls with a node that is not a DbNode, return this.
        if (recursionRoot == null && node instanceof DbNode) {
            LocalFileRecursionParam n = clone();
            n.recursionRoot = (DbNode)node;
            n.localFileRoot = localFile;
            return n;
        } else {
            return this;
        }
    }

    public LocalFileRecursionParam updateParam(Node node) throws CommandFailedException {
        if (recursionRoot == null) {
            throw new IllegalStateException("updateParam called before initRecursionInfo");
        }
        if (localFileRoot != null && node instanceof DbNode) {
            String rootPath = recursionRoot.getDbPath();
            String currentPath = ((DbNode)node).getDbPath();
            // Takes the node path after the root path. For example, root /a/b and node /a/b/c/d
            // give /c/d, whose slashes then become the platform separator before the path is
            // resolved against the root file. A node path shorter than the root path throws
            // StringIndexOutOfBoundsException.
            String subPath = currentPath.substring(rootPath.length());
            subPath = subPath.replace('/', File.separatorChar);
            LocalFileRecursionParam n = clone();
            n.setLocalFile(PlatformManager.fileFromLocalPath(localFileRoot, subPath));
            return n;
        } else {
            return this;
        }
    }

    public String toString() {
        return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
    }
}
