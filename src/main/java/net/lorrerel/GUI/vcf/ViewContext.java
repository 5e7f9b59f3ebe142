/*
 * Carries what a view factory needs to build a view: a root node, which falls back to
 * WorkspaceNode.getInstance() when none is given, and an untyped key-value map that callers fill
 * and read.
 */
package net.lorrerel.GUI.vcf;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.WorkspaceNode;

/**
 * Model used to create a view
 */
public class ViewContext {
    private Node rootNode;

    /**
     * getValue returns null both for an absent key and for a key stored with a null value.
     */
    private Map<Object, Object> map = new HashMap<Object,Object>();

    public ViewContext() {
        this(null);
    }

    public ViewContext(Node rootNode) {
        if (rootNode == null) {
            rootNode = WorkspaceNode.getInstance();
        }

        this.rootNode = rootNode;

    }

    public Object getValue(Object key) {
        return map.get(key);
    }

    public void setValue(Object key, Object value) {
        map.put(key, value);
    }

    public Node getRootNode() {
        return rootNode;
    }

    public SelectionManager getSelectionManager() {
        return SelectionManager.getInstance();
    }
}
