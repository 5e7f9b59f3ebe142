/*
 * Filters the paths passed to setSelectionPaths and addSelectionPaths through a NodeFilter before
 * the default model stores them. A path is dropped when its last component is not a
 * TreeNodeWrapper or when the filter rejects that wrapper's node.
 */
package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Tree selection model that only lets the rows of nodes the filter accepts be selected.
 */
public class FilterSelectionModel extends DefaultTreeSelectionModel {

    private final NodeFilter filter;

    public FilterSelectionModel(NodeFilter filter) {
        this.filter = filter;
    }

    public void setSelectionPaths(TreePath[] paths) {
        super.setSelectionPaths(accepted(paths));
    }

    public void addSelectionPaths(TreePath[] paths) {
        super.addSelectionPaths(accepted(paths));
    }

    /**
     * Null stays null. Otherwise the result may be empty, for example when every path is filtered
     * out, and null entries in the array are dropped.
     */
    private TreePath[] accepted(TreePath[] paths) {
        if (paths == null)
            return null;
        List<TreePath> result = new ArrayList<TreePath>(paths.length);
        for (TreePath path : paths) {
            Object last = path == null ? null : path.getLastPathComponent();
            try {
                if (last instanceof TreeNodeWrapper && filter.accept(((TreeNodeWrapper) last).getNode()))
                    result.add(path);
            }
            catch (CommandFailedException ex) {
                // A filter that fails on one node drops only that path, and the remaining paths
                // are still checked.
                Log.write(ex);
            }
        }
        return result.toArray(new TreePath[result.size()]);
    }
}
