/*
 * Accepts a node only when all of the following hold. Its project is connected and named "AvidWG",
 * where the project is the node itself if it is a ProjectNode, or else its ProjectNode ancestor.
 * The wrapped filter also accepts the node. The keys to fetch are the wrapped filter's keys.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Helper class to only allow nodes of the connected AvidWG project that also pass a given filter.
 */
public class AvProjectNodeFilter implements NodeFilter {
    private final NodeFilter filter;

    public AvProjectNodeFilter(NodeFilter filter) {
    	super();
        // A null filter is refused at construction, so accept never has to check it.
        if (filter == null) {
            throw new NullPointerException("filter");
        }
        this.filter = filter;
    }
    
    public AvProjectNodeFilter(Class cl) {
        this(new ClassNodeFilter(cl));
    }

    public boolean accept(Node node) throws CommandFailedException {
        if (node == null) {
            return false;
        }
        ProjectNode project;
        if (node instanceof ProjectNode) {
            project = (ProjectNode)node;
        } else {
            project = JXDKUtilities.getAncestorOfClass(ProjectNode.class, node);
        }
        if (project == null || !project.isConnected()) {
            return false;
        }
       	// The project name is checked first, so the wrapped filter is never consulted for nodes of
       	// other projects.
       	return ((project.getProjectName().equals("AvidWG")) && filter.accept(node));
    }

    public Collection<PropertyKey> getKeys() {
        return filter.getKeys();
    }
}
