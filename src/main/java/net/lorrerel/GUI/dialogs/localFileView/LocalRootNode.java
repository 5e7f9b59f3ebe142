/*
 * Represents the parentless top node of a local file tree, whose children are the file system
 * roots reported by the shared FileSystemView. The constructor stores the file-hiding flag and
 * then builds a structure cache through the overridable createStructureCache, and children() hands
 * that cache to JXDKUtilities.children. The inner LocalStructureCache builds its node list on the
 * first size or foreach call, turning each root into a folder or file node, and keeps it until
 * flush discards it. Adding, removing or loading nodes from outside is refused.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import net.lorrerel.GUI.util.FileViewUtilities;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.ArrayUtilities;

public class LocalRootNode extends DefaultNode {
    
    /**
     * Static, so every LocalRootNode and its cache share the one view fetched when the class
     * loads.
     */
    private static final FileSystemView fileSystemView = FileViewUtilities.getFileSystemView();
    private static final FileView fileView = FileViewUtilities.getFileView();
    
    /**
     * Handed unchanged to every LocalFolderNode created for a root directory.
     */
    private boolean useFileHiding;
    private StructureCache structureCache;
    
    /**
     * Defaults file hiding to on.
     */
    public LocalRootNode() {
        this(true);
    }
    
    
    public LocalRootNode(
        boolean useFileHiding) {
        
        this.useFileHiding = useFileHiding;
        this.structureCache = createStructureCache();
    }
    
    
    /**
     * Called from the constructor, so an override runs before any subclass constructor body and
     * cannot rely on subclass fields being set.
     */
    protected StructureCache createStructureCache() {
        return new LocalStructureCache();
    }
    
    
    protected StructureCache getStructureCache() {
        return structureCache;
    }
    
    
    /**
     * The children view is backed by this node's cache, so it sees the lazily built roots.
     */
    public Children children() {
        return JXDKUtilities.children(getStructureCache());
    }
    
    
    protected static FileSystemView getFileSystemView() {
        return fileSystemView;
    }
    
    
    protected static FileView getFileView() {
        return fileView;
    }
    
    
    public String getDisplayName()
    throws CommandFailedException {
        
        return getName();
    }
    
    
    public String getName()
    throws CommandFailedException {

        // Uses the look-and-feel string for the key when one is registered, and "Root" when the
        // lookup returns null.
        return UIManager.getString("BrowseForFolderDialog.rootLabel") != null
            ? UIManager.getString("BrowseForFolderDialog.rootLabel") : "Root";
    }
    
    
    public Node getParent() {
        
        // No parent marks this node as the top of the hierarchy.
        return null;
    }






    /**
     * A structure cache implementation that lazily initializes and caches
     * the file system roots as child nodes.
     */
    protected class LocalStructureCache
    implements StructureCache {
        
        /**
         * Null means not built yet or flushed. It is filled by initChildren on first access.
         */
        private List children;




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#size(java.util.List)
        */
        public int size(List prefetchKeys)
        throws CommandFailedException {
            
            // Initialize
            if (children == null) {
                // The first call to either size or foreach builds the list, and later calls reuse
                // it until flush.
                children = initChildren();
            }
            // Counts only roots that were a directory or a file when the list was built.
            return children.size();
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#isFilled()
        */
        public boolean isFilled() {

            // Always reports itself filled because the list is built on demand rather than through
            // update.
            return true;
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#foreach(java.util.List, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.Command)
        */
        public GeneratorResult foreach(
            List prefetchKeys,
            ResponseHandler handler,
            Command command)
        throws CommandFailedException, OperationVetoException {
            
            // Initialize
            if (children == null) {
                children = initChildren();
            }
            // Each cached node is passed to the handler through Algorithms.foreach, with the
            // command passed along.
            return Algorithms.foreach(
                ArrayUtilities.unmodifiableIterator(children), handler, command);
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#direct()
        */
        public NodeCollection direct() {
            
            // No direct node collection is offered.
            return null;
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#update(java.util.List)
        */
        public void update(List prefetchKeys) {
            // Do nothing. The children are loaded on first access.
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#updateIfNeeded(java.util.List)
        */
        public boolean updateIfNeeded(List prefetchKeys) {
            // Nothing is ever refreshed here, since update does nothing.
            return false;
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#flush()
        */
        public void flush() {
            
            synchronized (this) {
                // Dropping the list makes the next size or foreach rebuild it from the current
                // roots.
                children = null;
            }
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#add(net.lorrerel.JXDK.Node)
        */
        public void add(Node child)
        throws CommandFailedException {

            // The set of roots is read-only through this cache, so all three mutators throw the
            // unchecked exception.
            throw new UnsupportedOperationException();
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#remove(net.lorrerel.JXDK.Node)
        */
        public void remove(Node child)
        throws CommandFailedException {

            throw new UnsupportedOperationException();
        }




        /**
        * @see net.lorrerel.JXDK.cache.StructureCache#initFromDbNodes(net.lorrerel.JXDK.collections.NodeGenerator)
        */
        public void initFromDbNodes(NodeGenerator generator)
        throws CommandFailedException {

            throw new UnsupportedOperationException();
        }
        
        
        protected List initChildren()
        throws CommandFailedException {
            // The static view is reached through the outer instance, but it is the same object for
            // every instance.
            File[] roots = LocalRootNode.this.fileSystemView.getRoots();
            
            List children = new ArrayList();
            
            // A directory root becomes a folder node carrying the hiding flag. A plain file
            // becomes a file node. Both get this root as parent. A root for which both isDirectory
            // and isFile are false, such as one that does not exist, is skipped. For example,
            // three roots of which one is missing give two children.
            for (int i = 0; i < roots.length; i++) {
                if (roots[i].isDirectory()) {
                    children.add(new LocalFolderNode(useFileHiding, LocalRootNode.this, roots[i]));
                } else if (roots[i].isFile()) {
                    children.add(new LocalFileNode(LocalRootNode.this, roots[i]));
                }
            }
            
            return children;
        }
        
        
        protected List getChildren() {
            // May return null before the first access or after a flush.
            return children;
        }
    }
}
