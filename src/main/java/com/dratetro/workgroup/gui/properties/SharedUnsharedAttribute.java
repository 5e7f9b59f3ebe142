/*
 * Shows a node's link-targeted count as a localized shared or unshared label instead of a number:
 * the inherited string evaluation reads the raw value and getValueFor maps it to one of two
 * labels.
 */
package com.dratetro.workgroup.gui.properties;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.common.Log;

public class SharedUnsharedAttribute extends StringAttribute
{
    /**
     * Both labels are looked up once, when the class is loaded.
     */
    private static final String SHARED = localize("com.dratetro.workgroup.gui.model.reader.SharedUnsharedPropertyReader.sharedValue");
    private static final String UNSHARED = localize("com.dratetro.workgroup.gui.model.reader.SharedUnsharedPropertyReader.unsharedValue");

    private static String localize(String key)
    {
        return GuiLocalization.getInstance().getString(key);
    }

    public SharedUnsharedAttribute()
    {
        super(PropertyKey.get("NxNLinkTargetedCount", 17));
    }

    @Override
    protected String eval(PropertyMap values) throws CommandFailedException, PropertyNotSetException
    {
        return eval(values, null);
    }

    @Override
    protected String eval(PropertyMap values, String defaultValue)
    {
        String value;
        value = super.eval(values, defaultValue);

        return getValueFor(value);
    }

    /**
     * Counts above 1 mean shared: "3" gives SHARED, while "1", "0", null, an empty string and text
     * that is not an integer all give UNSHARED, the last after the parse error is logged rather
     * than thrown.
     */
    private String getValueFor(Object value)
    {
        if (value != null && !value.equals(""))
        {
            try
            {
                int linkCount = new Integer(value.toString());
                if (linkCount > 1)
                {
                    return SHARED;
                }
            }
            catch (NumberFormatException ex)
            {
                Log.write(ex);
            }

        }
        return UNSHARED;
    }
}
