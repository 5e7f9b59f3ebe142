/*
 * Color strategy that asks for no properties and returns the caller's default color for every
 * node, so node colors stay unchanged.
 */
package com.dratetro.workgroup.gui.util.associations;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.util.NodeColorFactory;
import net.lorrerel.JXDK.PropertyMap;

public class WorkgroupColorStrategy  implements NodeColorFactory
{

    public Collection getKeys()
    {
        return Collections.EMPTY_LIST;
    }

    public Color getColor( PropertyMap map, Color defaultColor )
    {
        return defaultColor;
    }

}
