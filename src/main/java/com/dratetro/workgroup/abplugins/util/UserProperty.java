/*
 * Holds a user property name that must start with the workgroup user-property prefix, and derives
 * a display name from the part after it.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyNode;

/**
 * Simple helper class for user properties
 * 
 */
public class UserProperty implements IUserProperty {

    String displayName;
    String propertyName;
    
    public UserProperty(String propName) {
        
        if ( propName == null || !propName.startsWith("com.dratetro.workgroup.Property.User"))
            throw new IllegalArgumentException("invalid property name given");
        
        propertyName = propName;
        // Skips the prefix plus one separator character, so
        // "com.dratetro.workgroup.Property.User.Color" gives "Color"; a name equal to the bare
        // prefix throws StringIndexOutOfBoundsException here.
        displayName = propName.substring("com.dratetro.workgroup.Property.User".length() + 1);
    
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.abplugins.util.IUserProperty#getDisplayName()
     */
    public String getDisplayName() {
        return displayName;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.abplugins.util.IUserProperty#getPropertyName()
     */
    public String getPropertyName() {
        return propertyName;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.abplugins.util.IUserProperty#getPropertyNode()
     */
    public PropertyNode getPropertyNode() {
        // Built only from a name, so there is no property node to return.
        throw new UnsupportedOperationException("getPropertyNode");
    }

}
