package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;

/**
 * The VersionableFolderStructureCache is a structure cache that adds a History node to the virtual nodes of the folder. This node
 * is used to show the version history of the underlying folder.
 */
public class VersionableFolderStructureCache extends FolderStructureCache {

    public VersionableFolderStructureCache(FolderNode folder) {
        super(folder);
    }

    @Override
    protected List<Node> createVirtualNodes() throws CommandFailedException {
        // Relies on the superclass returning a mutable list, because the history node is appended
        // to it.
        List<Node> virtualNodes = super.createVirtualNodes();
        virtualNodes.add(CacheNodeAccessor.instance.createHistoryContainerNode(getParent()));
        return virtualNodes;
    }
}
