/*
 * Turns one node property, chosen in the constructor, into a resolution icon with a tooltip. The
 * icon comes from WorkgroupIconMutator and the text from AvUiUtil. Results are kept in a static
 * cache keyed by icon, which all instances share whatever property key they were given.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvUiUtil;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

public class ResolutionStateNodeAttribute extends DefaultNodeAttribute<TooltipIcon> {

    private PropertyKey propertyKey;

    private static Map<Icon, TooltipIcon> cache = new HashMap<Icon, TooltipIcon>(5);

    /**
     * Constructor.
     * 
     * @param propertyKey
     */
    public ResolutionStateNodeAttribute(PropertyKey propertyKey) {
        super(Collections.singletonList(propertyKey), TooltipIcon.class);
        this.propertyKey = propertyKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.DefaultNodeAttribute#eval(net.lorrerel.JXDK.PropertyMap)
     */
    @Override
    protected TooltipIcon eval(PropertyMap valueMap) throws CommandFailedException {
        return eval(valueMap, null);
    }

    protected TooltipIcon eval(PropertyMap valueMap, TooltipIcon defaultValue) throws CommandFailedException {
        String value = valueMap.getString(propertyKey, null);
        if (value != null) {
            Icon icon = WorkgroupIconMutator.getResolutionIcon(value);

            // The same icon maps to the same cached TooltipIcon instance.
            if (cache.containsKey(icon)) {
                return cache.get(icon);
            } else {
                TooltipIcon toolTipIcon = new TooltipIcon(icon, AvUiUtil.getResolutionTooltip(value));
                cache.put(icon, toolTipIcon);
                return toolTipIcon;
            }
        } else {
            // An absent property yields null without touching the cache.
            return null;
        }
    }
}
