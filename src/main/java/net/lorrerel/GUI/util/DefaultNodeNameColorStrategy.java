package net.lorrerel.GUI.util;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Default strategy to retrieve which color to use for the node name.
 * 
 * @see DefaultNodeNameColorStrategy#getKeys()
 * @see DefaultNodeNameColorStrategy#getColor(PropertyMap, Color)
 */
class DefaultNodeNameColorStrategy implements NodeColorFactory {

    @SuppressWarnings("unchecked")
    public Collection getKeys() {
        // Only COLOR_INHERIT is read in getColor, so it is the only key reported.
        return Collections.singleton(PropertyKey.COLOR_INHERIT);
    }

    public Color getColor(final PropertyMap propertyMap,
            final Color defaultColor) {

        final String sColor = propertyMap.getString(PropertyKey.COLOR_INHERIT,
                null);

        // The default is used only when the key is absent. Once any string is present, the default
        // is ignored, whatever getColorForString makes of it.
        if (sColor != null) {
            return RendererUtilities.getColorForString(sColor);
        }

        return defaultColor;
    }

}
