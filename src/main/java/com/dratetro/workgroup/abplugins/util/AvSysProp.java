/*
 * Pairs a node attribute with the comparator used to order its values, plus a display name and
 * three mutable int settings (type, default content view and default inspector view), on top of
 * the AvSystemProperty it passes to the superclass constructor. Instances come only from the
 * createUtil factories. The String variants derive both the attribute and the comparator from the
 * system property's identifier, while the generic variants take them from the caller.
 * getDisplayName resolves a label on demand, preferring an explicit name, then a localized string,
 * then the raw identifier.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Comparator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.common.ToStringHelper;

public final class AvSysProp<T> extends AvSystemProperty {
    /*********************************************************/
    /*                 Instance Variables                    */
    /*********************************************************/
    
	private final NodeAttribute<T> nodeAttribute;
	/**
	 * Non-null, checked in the constructor; getComparator hands it out unchanged so callers can
	 * sort values of the attribute.
	 */
	private final Comparator<? super T> comparator;
	/**
	 * Null when built through the String factories, which makes getDisplayName fall back to
	 * localization.
	 */
	private final String displayName;
	/**
	 * Set to 0 by the shorter factory overloads, as is defaultInspectorView.
	 */
	private int defaultContentView;
	private int defaultInspectorView;
	private int type;

    /*********************************************************/
    /*                    Construction                       */
    /*********************************************************/
    
	private AvSysProp(final NodeAttribute<T> nodeAttribute, final Comparator<? super T> comparator, final AvSystemProperty avSystemProperty, final String displayName, final int type, final int defaultContentView, final int defaultInspectorView) {
		super(avSystemProperty);
		
		// The null checks come after super(...) because Java requires the superclass call first; a
		// null attribute or comparator fails with the parameter name as the message.
		if(nodeAttribute == null) {
			throw new NullPointerException("nodeAttribute");
		}
		
		if(comparator == null) {
			throw new NullPointerException("comparator");
		}
		
		this.nodeAttribute = nodeAttribute;
		this.comparator = comparator;
		this.displayName = displayName;
		this.type = type;
		this.defaultContentView = defaultContentView;
		this.defaultInspectorView = defaultInspectorView;
	}

    /*********************************************************/
    /*                 Private Functions                    */
    /*********************************************************/
    
    private static StringAttribute createStringAttr(final AvSystemProperty avSystemProperty) {
		return new StringAttribute(createPropertyKey(avSystemProperty));
	}

    /**
     * Uses time-code ordering when the property's key is among AvConstants' time-code keys,
     * otherwise plain string ordering; List.contains compares keys with equals.
     */
    private static Comparator<String> createStringComparator(final AvSystemProperty avSystemProperty) {
		final PropertyKey propertyKey = createPropertyKey(avSystemProperty);
		final List<PropertyKey> timeCodeProperties = AvConstants.getTimeCodePropertyKeys();
		
		if(timeCodeProperties.contains(propertyKey)) {
			return Comparators.timeCodeComparator();
		} else {
			return Comparators.stringComparator();
		}
	}

    /**
     * Both helpers above call this, so the attribute and the comparator lookup for one property
     * are keyed identically.
     */
    private static PropertyKey createPropertyKey(final AvSystemProperty avSystemProperty) {
		return PropertyKey.get(avSystemProperty.getIdentifier(), 16);
	}

    /*********************************************************/
    /*                  Function Section                     */
    /*********************************************************/
    
	public static AvSysProp<String> createUtil(final AvSystemProperty avSystemProperty, final int type) {
        // Delegates with both view defaults set to 0.
        return createUtil(avSystemProperty, type, 0, 0);
    }

    public static AvSysProp<String> createUtil(final AvSystemProperty avSystemProperty, final int type, final int defaultContentView, final int defaultInspectorView) {
		// Passing null for displayName makes getDisplayName resolve the label through localization
		// on every call.
		return new AvSysProp<String>((NodeAttribute<String>)createStringAttr(avSystemProperty), createStringComparator(avSystemProperty), avSystemProperty, null, type, defaultContentView, defaultInspectorView);
	}

	public static <T> AvSysProp<T> createUtil(final NodeAttribute<T> nodeAttribute, final Comparator<? super T> comparator, final AvSystemProperty avSystemProperty, final String displayName, final int type) {
        return createUtil(nodeAttribute, comparator, avSystemProperty, displayName, type, 0, 0);
	}

    public static <T> AvSysProp<T> createUtil(final NodeAttribute<T> nodeAttribute, final Comparator<? super T> comparator, final AvSystemProperty avSystemProperty, final String displayName, final int type, final int defaultContentView, final int defaultInspectorView) {
        return new AvSysProp<T>(nodeAttribute, comparator, avSystemProperty, displayName, type, defaultContentView, defaultInspectorView);
    }

	public NodeAttribute<T> getNodeAttribute() {
		return nodeAttribute;
	}

	public Comparator<? super T> getComparator() {
		return comparator;
	}

	/**
	 * Example: with no explicit name and a lookup that yields null or "" for identifier X, the
	 * result is X itself; the lookup is repeated on each call, not cached.
	 */
	public String getDisplayName() {
		if(displayName != null) {
			return displayName;
		}
		
		final String string = GuiLocalization.getInstance().getString(getIdentifier());
		
		if((string == null) || (string.length() == 0)) {
			return getIdentifier();
		} else {
			return string;
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * Type and both view defaults are the only mutable fields; the attribute, comparator and
	 * explicit name stay fixed after construction.
	 */
	public void setType(final int type) {
		this.type = type;
    }

	public int getDefaultContentView() {
		return defaultContentView;
	}

	public int getDefaultInspectorView() {
		return defaultInspectorView;
    }

    public void setDefaultContentView(int defaultContentView) {
        this.defaultContentView = defaultContentView;
    }

    public void setDefaultInspectorView(int defaultInspectorView) {
        this.defaultInspectorView = defaultInspectorView;
    }

    /*********************************************************/
    /*                      Object Section                   */
    /*********************************************************/
    
    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
