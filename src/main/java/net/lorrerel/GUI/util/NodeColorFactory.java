package net.lorrerel.GUI.util;

import java.awt.Color;

import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Factory interface for node color creation.
 */
public interface NodeColorFactory extends Prefetchable {
    /**
     * defaultColor is the color the caller wants when the properties give none.
     */
    Color getColor(PropertyMap props, Color defaultColor);
}
