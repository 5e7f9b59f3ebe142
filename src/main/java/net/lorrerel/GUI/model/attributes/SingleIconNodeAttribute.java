package net.lorrerel.GUI.model.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

/**
 * Convinient class to fire on key changes. Icon is reused for identical icons.
 * The value translates directly to a icon. <code>Collections.singletonList(key)</code> is used as key collection.
 */
public abstract class SingleIconNodeAttribute extends DefaultNodeAttribute<TooltipIcon> {

    /**
     * If true {@link #getSmallIcon(Object)} is used to translate value to an icon,
     * {@link #getDefaultIcon(Object)} otherwise.
     */
    private boolean useSmallIcon;
    /**
     * Keyed by the resolved icon, not by the value, so values mapping to the same icon share one
     * TooltipIcon and the tooltip text of the first value seen.
     */
    private final Map<Icon, TooltipIcon> cache;

    public SingleIconNodeAttribute(PropertyKey key, boolean useSmallIcon) {
        this(Collections.<PropertyKey> singletonList(key), useSmallIcon);
    }

    public SingleIconNodeAttribute(Collection<PropertyKey> keys, boolean useSmallIcon) {
        super(keys, TooltipIcon.class);
        cache = new HashMap<Icon, TooltipIcon>(5);
        this.useSmallIcon = useSmallIcon;
    }

    @Override
    protected final TooltipIcon eval(PropertyMap valueMap) throws CommandFailedException {
        return eval(valueMap, null);
    }

    /**
     * Only the first key of the collection is read. A missing value yields null, and defaultValue
     * is never used.
     */
    protected final TooltipIcon eval(PropertyMap valueMap, TooltipIcon defaultValue) throws CommandFailedException {
        // only handled the first key from the keys collection
        PropertyKey propertyKey = getKeys().iterator().next();
        Object value = valueMap.getString(propertyKey, null);
        if (value != null) {
            Icon icon = useSmallIcon ? getSmallIcon(value) : getDefaultIcon(value);
            String text = getText(value);
            // A hit returns the cached wrapper even if getText would now give different text for
            // this value.
            if (cache.containsKey(icon)) {
                return cache.get(icon);
            }
            TooltipIcon toolTipIcon = new TooltipIcon(icon, text);
            cache.put(icon, toolTipIcon);
            return toolTipIcon;
        }
        return null;
    }

    /**
     * Get the icon for this node.
     * 
     * @param value
     *            The value from value map.
     * @return The icon translated from value.
     */
    protected abstract Icon getDefaultIcon(Object value);

    /**
     * Get the icon for this node which has smaller dimensions.
     * 
     * @param value
     *            The value from value map.
     * @return The icon translated from value.
     */
    protected Icon getSmallIcon(Object value) {
        return getDefaultIcon(value);
    }

    /**
     * Returns the tool tip text. If value is != null the localized "enabled" text will be returned,
     * otherwise <code>null</code>.
     * 
     * @param value
     *            The value from value map.
     * @return The tool tip text.
     */
    protected String getText(Object value) {
        // Never called with null from eval, so there the enabled text is always returned.
        return value != null ? GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.model.attributes.SingleIconAttribute.getText.enabled") : null;
    }

}
