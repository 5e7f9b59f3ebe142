/*
 * Wraps one java.io.File as a tree node, using the inherited file views for names, descriptions
 * and traversability. Children are loaded on demand by a structure cache. The cache lists the
 * directory on a low-priority daemon thread that the caller waits for. It then turns each entry
 * the filter accepts into a LocalFolderNode for a directory or a LocalFileNode for a plain file,
 * passing on the filter. Two such nodes are equal when their files are equal.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.GUI.model.filters.LocalFileFilter;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.MemoryLowException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.cache.StructureCache;

public class LocalFolderNode extends LocalRootNode implements LocalNode {
    /**
     * Passed to the file-system listing to decide whether hidden entries are returned; subfolder
     * nodes inherit it.
     */
    private boolean useFileHiding;
    /**
     * Each node starts with its own default filter; creators share a filter through setFilter.
     */
    private LocalFileFilter filter = new LocalFileFilter();

    private final File file;
    private Node parent;


    public LocalFolderNode(boolean useFileHiding, Node parent, File file) {
        if (file == null) throw new NullPointerException("file");

        this.file = file;
        this.parent = parent;
        this.useFileHiding = useFileHiding;
    }

    public LocalFolderNode(Node parent, File file) {
        this(true, parent, file);
    }


    public void setFilter(LocalFileFilter filter) {
        this.filter = filter;
    }

    public LocalFileFilter getFilter() {
        return filter;
    }

    protected StructureCache createStructureCache() {
        return new LocalFolderStructureCache();
    }

    public String getDisplayName() throws CommandFailedException {
        return getFileView().getName(getFile());
    }

    public String getName() throws CommandFailedException {
        return getFile().getName();
    }

    public String getPath() {
        return getFile().getPath();
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node node) {
        parent = node;
    }

    public String getDescription() {
        if (!getFile().exists())
            return "";
        else
            return getFileView().getDescription(getFile());
    }

    public String getMimeType() {
        if (!getFile().exists())
            return "";
        else
            return getFileView().getTypeDescription(getFile());
    }

    public String getTypeDescription() {
        return getMimeType();
    }

    public boolean isTraversable() {
        // A missing file counts as traversable, and so does an existing file for which the view
        // gives no answer (null).
        if (!getFile().exists())
            return true;

        boolean traversable = true;
        Boolean isTraversable = getFileView().isTraversable(getFile());
        if (isTraversable != null)
            traversable = isTraversable;

        return traversable;
    }

    public File getFile() {
        return file;
    }

    public Boolean isRealFile() {
        // Returns three states: null for a missing file, otherwise whether the entry belongs to
        // the file system.
        if (!getFile().exists()) return null;

        return getFileSystemView().isFileSystem(getFile());
    }

    public static Node getSystemRoot() {
        return getSystemRoot(true);
    }

    public static Node getSystemRoot(boolean useFileHiding) {
        File[] roots = getFileSystemView().getRoots();
        // A single root becomes the tree root directly; several roots are grouped under a
        // LocalRootNode.
        if (roots.length == 1) {
            return new LocalFolderNode(useFileHiding, null, roots[0]);
        } else {
            return new LocalRootNode(useFileHiding);
        }
    }

    public boolean equals(Object obj) {
        if (super.equals(obj)) return true;
        if (obj instanceof LocalFolderNode) {
            return equals((LocalFolderNode) obj);
        } else
            return false;
    }

    public boolean equals(LocalFolderNode directoryNode) {
        // Compares files only, so nodes with different parents or filters are still equal.
        return directoryNode.getFile().equals(getFile());
    }

    protected class LocalFolderStructureCache extends LocalStructureCache {
        /**
         * Volatile because the listing thread writes it and the calling thread reads it after
         * join.
         */
        private volatile File[] childrenFiles;

        protected LocalFolderStructureCache() {
		}

		protected List initChildren() throws CommandFailedException {
            ArrayList children = new ArrayList();
            if (isTraversable()) {
                // The listing runs on its own thread so an interrupted caller can stop waiting
                // instead of blocking inside the file-system call.
                Thread t = new Thread(new Runnable() {
                    public void run() {

                        childrenFiles = getFileSystemView().getFiles(getFile(), useFileHiding);
                    }
                });
                t.setPriority(Thread.MIN_PRIORITY);
                t.setDaemon(true);
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    // On interrupt the listing thread is asked to stop, given 250 ms, then
                    // stopped. The caller's interrupt flag is restored and the load is reported as
                    // interrupted.
                    t.interrupt();
                    try {
                        Thread.sleep(250);
                    } catch (Exception x) {
                    }
                    t.stop();
                    Thread.currentThread().interrupt(); //restore the interrupt flag
                    throw new InterruptedCommandException(null);
                }

                // A null listing leaves the children list empty.
                if (childrenFiles != null) {
                    children.ensureCapacity(childrenFiles.length);
                    for (int i = 0; i < childrenFiles.length; i++) {
                        // Memory and interrupt state are checked for each entry, so a load of a
                        // large folder can be abandoned partway.
                        MemoryLowException.testAndThrow();
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedCommandException(null);
                        }

                        File child = childrenFiles[i];

                        if (getFilter().accept(child)) {
                            // Entries that are neither a directory nor a regular file are dropped.
                            if(child.isDirectory()){
                                LocalFolderNode node = new LocalFolderNode(useFileHiding, LocalFolderNode.this, child);
                                node.setFilter(getFilter());
                                children.add(node);
                            }else if(child.isFile()){
                                children.add(new LocalFileNode(LocalFolderNode.this, child));
                            }
                        }
                    }
                }
            }
            return children;
        }

    }
}
