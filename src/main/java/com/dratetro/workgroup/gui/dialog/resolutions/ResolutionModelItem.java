/*
 * Wraps one resolution as a property item holding its default name, id, an optional custom name
 * that replaces the shown name, and an in-use flag, with the enabled flag kept by the superclass.
 * asMap and fromMap turn an item into a map keyed by the KEY_ constants and back, which is how
 * ResolutionModelPersistHandler saves and restores it. getState combines the enabled and in-use
 * flags into one of three states.
 */
package com.dratetro.workgroup.gui.dialog.resolutions;

import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.gui.model.attributes.ResolutionStateNodeAttribute;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.renderers.AbstractIconRenderer;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.PropertyKey;

public final class ResolutionModelItem extends DefaultPropertyItem<TooltipIcon> {

    private static final Logger LOG = Logger.getLogger(ResolutionModelItem.class.getName());
	
	/**
	 * Map keys shared by asMap and fromMap; KEY_DISPLAY_NAME holds the default name and
	 * KEY_DISPLAY_NAME_ID the id as a decimal string.
	 */
	public static final String KEY_PROPERTY_NAME = "KEY_PROPERTY_NAME";
	
	public static final String KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME";

	public static final String KEY_DISPLAY_NAME_ID = "KEY_DISPLAY_NAME_ID";

	public static final String KEY_CUSTOM_NAME = "KEY_CUSTOM_NAME";
	
	public static final String KEY_IS_ENABLED = "KEY_IS_ENABLED";
	
    /**
     * Null means the default name is shown.
     */
    private String customName;
    
	private final String defaultName;
	
	private final int vcid;
	
    private boolean inUse;
	
	private ResolutionModelItem(final PropertyKey propertyKey, final int vcid, final String name, final boolean isEnabled) {
		// The attribute info is built from the resolution's property key, the name, a toString
		// comparator and the id as a string; its card renderer shows the icon and tooltip of a
		// TooltipIcon value and nothing for any other value.
		super(AttributeInfo.create(new ResolutionStateNodeAttribute(propertyKey),name, Comparators
                .toStringComparator(), "" + vcid));
		this.defaultName = name;
		this.vcid = vcid;
		this.customName = null;
		setEnabled(isEnabled);
		
        getAttributeInfo().getCardInfo().setCardRenderer(new AbstractIconRenderer() {
                    @Override
                    protected Icon getIcon(Object value) {
                    	return value instanceof TooltipIcon ?  ((TooltipIcon)value).getIcon() : null;
                    }
                    
                    @Override
                    protected String getTooltip(Object value) {
                    	return value instanceof TooltipIcon ?  ((TooltipIcon)value).getToolTipText() : null;
                    }
                   
                });
	}
	
	/**
	 * @param item
	 * @param isEnabled corresponds to {@link #isEnabled()}
	 */
	public ResolutionModelItem(final Resolution item, final boolean isEnabled) {
		this(item.getProperty(), item.getVCID(),item.getDisplayName(), isEnabled);
	}

	public String getDisplayName() {
		// Returns the custom name when set, otherwise the superclass display name.
		return getCustomName() != null ? getCustomName() : super.getDisplayName();
	}
	
	/**
	 * Only re-applies the current display name to the attribute info; the passed name is not
	 * stored, so setCustomName is how the shown name changes.
	 */
	public void setDisplayName(String name) {
		update();
	}
	
	public String getCustomName() {
		return customName;
	}
	
	public void setCustomName(String customName) {
		// Null returns the item to its default name; update keeps the attribute info's display
		// name in step.
		this.customName = customName;
		update();	
	}
	
	public void update() {
		getAttributeInfo().setDisplayName(getDisplayName());
	}
	
	public String getDefaultName() {
		return defaultName;
	}
	
	public int getVcid() {
		return vcid;
	}
	
	
    /**
     * @return {@code true} if the associated resolution is used by the current
     *         project/epi. {@code false} otherwise.
     */
	public boolean isInUse() {
        return inUse;
    }

    /**
     * Sets the in use status for the associate resolution - see {@link #isInUse()}.
     * 
     * @param inUse
     *            {@code true} if the resolution is in use, {@code false} otherwise.
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Stores the default name, not the custom one, under KEY_DISPLAY_NAME, the id as text (id 12
     * gives "12"), a custom name that may be null, and the enabled flag as a Boolean.
     */
    public static Map<String, Object> asMap(ResolutionModelItem item) {
		final Map<String, Object> map = new HashMap<String, Object>();
		
		map.put(KEY_PROPERTY_NAME, item.getPropertyName());
		map.put(KEY_DISPLAY_NAME, item.defaultName);
		map.put(KEY_DISPLAY_NAME_ID, "" +  item.vcid);
		map.put(KEY_CUSTOM_NAME, item.customName);
		map.put(KEY_IS_ENABLED, item.isEnabled());
		
		return map;
	}
	
	
	/**
	 * Rebuilds the item from its id, so the stored name is used only to compare with the custom
	 * name; a custom name equal to it ignoring case is dropped, so "Fixed" and "fixed" leave no
	 * custom name.
	 */
	public static ResolutionModelItem fromMap(final Map<String, ?> map) {
		final String displayName = (String)map.get(KEY_DISPLAY_NAME);
		final String displayNameID = (String)map.get(KEY_DISPLAY_NAME_ID);
		final String customName = (String)map.get(KEY_CUSTOM_NAME);
		final Boolean isEnabled = (Boolean)map.get(KEY_IS_ENABLED);
	
		// Entries without an id are skipped; the persist handler leaves null results out of its
		// list.
		if(displayNameID == null) {
			return null;
		}
		
		Resolution resolution = null;
		
		try {
			resolution = Resolutions.fromVCID(Integer.parseInt(displayNameID));
		}
		catch(IllegalArgumentException e) {
			/* Unknown resolution, don't restore */
			LOG.warning("Unknown Resolution: Displayname=" + displayName + " VCID=" + displayNameID);
			return null;
		}
		
		final ResolutionModelItem item = new ResolutionModelItem(resolution, isEnabled.booleanValue()); 
		if(displayName.equalsIgnoreCase(customName)) {
			item.setCustomName(null);
		} else {
			item.setCustomName(customName);
		}
		
		return item;
	}
	
	
	public String getPropertyName(){
		// Uses the property name of the first key of the item's attribute.
		return getAttribute().getKeys().iterator().next().getPropertyName();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else if (!super.equals(o)) {
			return false;
		} else {
		    ResolutionModelItem that = (ResolutionModelItem) o;

		    return vcid == that.vcid;
		}
	}

	
	@Override
	public int hashCode() {
		// Combines the superclass hash with the id, matching the fields equals compares.
		int result = super.hashCode();
		result = 31 * result + vcid;
		return result;
	}
	
	@Override
	public String toString() {
				
		return defaultName + "," + vcid + "," + customName + ", " + isEnabled(); 
	
	}
	
    /**
     * Return the current resolution model item state - see {@link ResolutionModelItemState}
     * for details.
     * @return A reference to a {@link ResolutionModelItemState} object.
     */
    public ResolutionModelItemState getState() {
        // A disabled item reports DISABLED whatever its in-use flag.
        if (isEnabled() == false) {
            return ResolutionModelItemState.DISABLED;
        }
        else {
            if (isInUse()) {
                return ResolutionModelItemState.ENABLED_IN_USE;
            } else {
                return ResolutionModelItemState.ENABLED_NOT_IN_USE;
            }
        }
    }
    

    public enum ResolutionModelItemState {
        DISABLED, ENABLED_NOT_IN_USE, ENABLED_IN_USE;
    }
}
