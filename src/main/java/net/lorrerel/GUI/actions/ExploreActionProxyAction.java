/*
 * Wraps an ExploreAction in a proxy whose class filter accepts any Node except FileNode. The
 * filter is one static instance, built once when the class loads and shared by every proxy.
 */
package net.lorrerel.GUI.actions;

import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class ExploreActionProxyAction extends NodeActionProxyAction {
    private static ClassNodeFilter filter = 
    new ClassNodeFilter(Node.class);
    
    static {
        filter.reject(FileNode.class);
    }
    
    public ExploreActionProxyAction(ExploreAction action) {
        super(action, filter);
    }
}
