/*
 * Represents a local file as a tree node: it reuses the folder node's file handling but uses the
 * shared empty structure cache, so it never has children.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.cache.StructureCache;

/**
 * LocalFileNode does not allow any children.
 */
public class LocalFileNode extends LocalFolderNode {
    public LocalFileNode(Node parent, File file) {
        super(parent, file);
    }

    protected StructureCache createStructureCache() {
        return StructureCache.EMPTY_STRUCTURE_CACHE;
    }
}
