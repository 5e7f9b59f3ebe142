/*
 * Column attribute that shows, for any node, its project's name followed by " on " and the
 * project's server name; a project Alpha on server srv1 reads "Alpha on srv1". The shorter
 * overloads pass a null default, and get(node) also passes no property map. A node with no project
 * yields the default.
 */
package com.dratetro.workgroup.gui.model.tracking;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

public class TrackingProjectNodeAttribute extends AbstractNodeAttribute<String> {

    private static final Collection<PropertyKey> KEYS = Collections.singletonList(PropertyKey.DISPLAY_NAME_FORWARD);
    
    public TrackingProjectNodeAttribute() {
        super(KEYS, String.class);
    }

    @Override
    public String get(Node node) throws CommandFailedException {
        return this.get(node, null);
    }

    public String get(Node node, String defaultValue) throws CommandFailedException {
        return this.getInternal(node, null, defaultValue);
    }

    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws
    CommandFailedException {
        return this.getInternal(node, valueMap, null);
    }

    /**
     * The value map is not consulted; the project is looked up from the node itself.
     */
    public String getInternal(Node node, PropertyMap valueMap, String defaultValue) throws
    CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        if (project != null) {
            return project.getName() + " on " + project.getServerName();
        }
        return defaultValue;
    }

}
