/*
 * Reads and writes a node's display name, preferring a forwarded display-name property and
 * otherwise using the node's own display name.
 */
package net.lorrerel.JXDK.attributes;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * Represents the display name of a node.
 */
public class DisplayNameAttribute extends AbstractNameAttribute<String> { 
    private final static Logger LOG =
        Logger.getLogger(DisplayNameAttribute.class.getName());    
    private static final DisplayNameAttribute instance = new DisplayNameAttribute();
    
    protected DisplayNameAttribute() {
        super(new PropertyKey[] {PropertyKey.NAME_DIRECT,
                PropertyKey.DISPLAY_NAME_FORWARD}, String.class);
    }

    public static DisplayNameAttribute getInstance() {
        return instance;
    }
    
    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {    
        // Project nodes skip the property lookup and always answer with their own display name.
        if (node instanceof ProjectNode) {
            return node.getDisplayName();
        }
        
        String value = valueMap.getString(PropertyKey.DISPLAY_NAME_FORWARD, null);
        
        // A null result, which is the fallback requested just above, is replaced by the node's own
        // display name.
        if (value == null) {
            value = node.getDisplayName();
        }
        
        return value;
    }
    
    /** {@inheritDoc} */
    @Override
    public void set(Node node, String value) throws CommandFailedException {
        // Writes only the forwarded property, the one read above for non-project nodes. Project
        // nodes never read it.
        node.properties().set(PropertyKey.DISPLAY_NAME_FORWARD, value);
    }   
}
