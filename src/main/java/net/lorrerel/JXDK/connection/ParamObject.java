/*
 * Pairs a non-null Handle with an optional PropertyList and compares both by value. The
 * no-argument form uses Handle.INVALID_HANDLE.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.common.ToStringHelper;

public class ParamObject {
    public ParamObject() {
        this(Handle.INVALID_HANDLE, null);
    }
    
    public ParamObject(Handle handle) {
        this(handle, null);
    }
    
    /**
     * The handle is checked here because equals, hashCode and toString call it without a null
     * check. The property list may be null and can be replaced later through setPropertyList.
     */
    public ParamObject(Handle handle, PropertyList propertyList) {
        if (handle == null) {
            throw new NullPointerException("handle");
        }
        this.handle = handle;
        this.propertyList = propertyList;
    }
    
    public Handle getHandle() { return handle; }
    public PropertyList getPropertyList() { return propertyList; }
    
    public void setPropertyList(PropertyList propertyList) {
        this.propertyList = propertyList;
    }
    
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        final ParamObject that = (ParamObject)o;
        if (!handle.equals(that.handle)) {
            return false;
        }
        // A null list equals only another null list; otherwise PropertyList.equals decides.
        if (propertyList != null ? !propertyList.equals(that.propertyList) : that.propertyList != null) {
            return false;
        }
        
        return true;
    }
    
    public int hashCode() {
        int result;
        result = handle.hashCode();
        // A null list adds 0, so an object with a handle hashing to 5 and no list hashes to 155,
        // which keeps hashCode consistent with equals.
        result = 31 * result + (propertyList != null ? propertyList.hashCode() : 0);
        return result;
    }
    
    public String toString() {
        return new ToStringHelper(this)
            .append("handle", handle)
            .append(propertyList)
            .toString();
    }
    
    private Handle handle;
    private PropertyList propertyList;
}
