/*
 * Builds a node's database path from display names instead of real names. Each step asks the
 * display-name attribute for the node's own segment and recurses through get on the parent for the
 * prefix, so the path is assembled from the project root down.
 */
package net.lorrerel.JXDK.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * The <code>DisplayDbPathAttribute</code> is used to access the database location of a node, using
 * the display name instead of the real name.
 */
public class DisplayDbPathAttribute extends AbstractNodeAttribute<String> {

    /** The singleton instance. */
    private static final DisplayDbPathAttribute instance = new DisplayDbPathAttribute();
    
    /**
     * Private constructor.
     */
    private DisplayDbPathAttribute() {
        // A constructor cannot call instance methods before super, so the key set comes from a
        // static helper: the display-name keys plus the parent handle.
        super(getPrefetchKeys(), String.class);        
    }
    
    /**
     * Returns a reference of this singleton instance.
     * @return the instance
     */
    public static DisplayDbPathAttribute getDbPathInstance() {
        return instance;
    }

    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {    
        StringBuilder sb = new StringBuilder();        
        if (node instanceof ProjectNode) {
            // The project node ends the recursion, so every path starts with a single slash.
            return "/";
        }

        Node parent = node.getParent();
        // Example: folder "src" under the project gives "/" + "src" + "/" = "/src/", and file
        // "a.txt" inside it gives "/src/a.txt". Folders end with a slash so a child's name can be
        // appended directly.
        if (parent != null) {
            sb.append(get(parent));
        }

        String displayName = getNameAttribute().getInternal(node, valueMap);
        sb.append(displayName);

        if (node instanceof FolderNode) {
            sb.append("/");
        }
        
        return sb.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public String getInternal(Node node, PropertyMap valueMap, String defaultValue)
        throws CommandFailedException {
        return getInternal(node, valueMap);
    }    
    
    private static Collection<PropertyKey> getPrefetchKeys() {
        // A set merges the keys, so a key shared by both sources appears once.
        Set<PropertyKey> keys = new HashSet<PropertyKey>(getNameAttribute().getKeys());
        keys.add(PropertyKey.PARENTHANDLE_DIRECT);
        return Collections.unmodifiableCollection(keys);
    }
    
    private static NodeAttribute<String> getNameAttribute() {
        return DisplayNameAttribute.getInstance();
    }
 
}
