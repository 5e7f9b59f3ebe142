/*
 * Immutable description of a view: a required display name, a constant-visibility flag and an
 * optional location id, which the two-argument constructor leaves null.
 */
package com.dratetro.application.view;

public class ViewDetails {
    
    private final String  displayName;
    private final boolean constantVisible;
    private final Object  locationId;

    public ViewDetails(boolean constantVisible, String displayName) {
        this(constantVisible, displayName, null);
    }
    
    /**
     * Only displayName is checked for null; locationId may be null.
     */
    public ViewDetails(boolean constantVisible, String displayName, Object locationId) {
        if (displayName == null) {
            throw new NullPointerException("displayName");
        }
        this.constantVisible = constantVisible;
        this.displayName = displayName;
        this.locationId = locationId;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public boolean isConstantVisible() {
        return constantVisible;
    }
    
    public Object getLocationId() {
        return locationId;
    }

}
