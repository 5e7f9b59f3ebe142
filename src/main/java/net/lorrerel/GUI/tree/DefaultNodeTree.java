package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import net.lorrerel.GUI.model.filters.DefaultLeafNodeFilter;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistFactory;
import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;

/**
 * The node tree of the main window: folders are expandable, files are shown only when the
 * preview settings ask for them, and with tree state recovery enabled the expanded folders are
 * stored when the tree goes away and expanded again when it is created under the same name.
 */
public class DefaultNodeTree extends NodeTree {

    private static final String EXPANDED_PATHS = "expandedPaths";

    /** The preview setting "show files in tree" (SettingsDialogPreviewPanel). */
    private static final String SHOW_FILES_IN_TREE_SETTING = "net.lorrerel.GUI.PreviewDialog.ShowFilesInTree";

    private String stateName;

    public DefaultNodeTree(Node rootNode) {
        super(rootNode);
        setLeafFilter(new DefaultLeafNodeFilter());
        // The user's preview setting wins; the configuration value, true unless configured,
        // applies only when the setting was never stored.
        boolean showFiles = Settings.getInstance().getBoolean(SHOW_FILES_IN_TREE_SETTING,
                Configuration.getInstance().getBoolean("net.lorrerel.GUI.tree.DefaultNodeTree.ShowFilesInTree", true));
        if (!showFiles)
            setFilter(new ClassNodeFilter(Node.class).reject(FileNode.class));
    }

    /**
     * Restores the expanded folders stored under the given name and stores them again when the
     * tree is removed.
     */
    public void enableTreeStateRecovery(String name) {
        // Set first: strategy() builds its key from this name, and removeNotify stores the state
        // only when a name is set.
        stateName = name;
        try {
            Object stored = strategy().fromXml(EXPANDED_PATHS);
            // Nothing stored yet under this name, or something that is not a list: there is
            // nothing to expand.
            if (!(stored instanceof List))
                return;
            for (Object path : (List<?>) stored) {
                // Each entry is a path as relativePath writes it, e.g. "src/main" two levels below
                // the root. Folders that no longer exist are skipped.
                Node node = JXDKUtilities.findNode(getRootNode(), (String) path);
                if (node != null)
                    expandNode(node);
            }
        }
        catch (IncompatibleFormatException ex) {
            Log.write(ex);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }
    }

    public void removeNotify() {
        // Runs before super.removeNotify, which disposes the model when autoDispose is set, so the
        // expanded rows are read while the tree is still intact.
        if (stateName != null && getModel().getRoot() != null) {
            List<String> paths = new ArrayList<String>();
            for (Node node : getExpandedNodes((TreeNodeWrapper) getModel().getRoot())) {
                String path = relativePath(node);
                // Nodes whose path or name could not be found are left out rather than stored as a
                // wrong path.
                if (path != null)
                    paths.add(path);
            }
            PersistStrategy strategy = strategy();
            strategy.toXml(EXPANDED_PATHS, paths);
            strategy.flush();
        }
        super.removeNotify();
    }

    private PersistStrategy strategy() {
        // One stored entry per state name, e.g. "net.lorrerel.GUI.tree.DefaultNodeTree.main" for
        // the name "main".
        return PersistFactory.createStrategy(DefaultNodeTree.class.getName() + "." + stateName);
    }

    /** The names from below the root down to the node, joined by '/'; empty for the root. */
    private String relativePath(Node node) {
        TreePath path = findPath(node);
        if (path == null)
            return null;
        StringBuilder sb = new StringBuilder();
        try {
            // Starts at 1 to skip the root, so the stored paths stay valid when the same folders
            // lie under a root of another name.
            for (int i = 1; i < path.getPathCount(); i++) {
                if (sb.length() > 0)
                    sb.append('/');
                sb.append(((TreeNodeWrapper) path.getPathComponent(i)).getNode().getName());
            }
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            // Null, not a partial path, so a path that cannot be completely named is never stored.
            return null;
        }
        return sb.toString();
    }
}
