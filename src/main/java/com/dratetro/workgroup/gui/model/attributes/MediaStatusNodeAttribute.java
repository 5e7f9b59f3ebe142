/*
 * Supplies the icon and tooltip text for a node's media status property. The large or small icon
 * is chosen by the flag given to the constructor, both icons come from WorkgroupIconMutator, and
 * the text comes from AvUiUtil's resolution tooltip.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUiUtil;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.util.Arrays;

import javax.swing.Icon;

import net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute;
import net.lorrerel.JXDK.PropertyKey;

public class MediaStatusNodeAttribute extends SingleIconNodeAttribute {

    /**
     * This is the only key the attribute reads. Arrays.asList wraps this array instead of copying
     * it, so the key list handed to the superclass reflects the array's contents.
     */
    private static PropertyKey[] PROPERTIES = { AvPropertyKeys.MEDIA_STATUS };

    /**
     * Constructor.
     *
     * @param useSmallIcon
     */
    public MediaStatusNodeAttribute(boolean useSmallIcon) {
        super(Arrays.asList(PROPERTIES), useSmallIcon);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getDefaultIcon(java.lang.Object)
     */
    @Override
    protected Icon getDefaultIcon(Object value) {
        return WorkgroupIconMutator.getMediaStatusIcon(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getSmallIcon(java.lang.Object)
     */
    @Override
    protected Icon getSmallIcon(Object value) {
        return WorkgroupIconMutator.getMediaStatusIconSmall(value);
    }

    @Override
    protected String getText(Object value) {
        return AvUiUtil.getResolutionTooltip(value);
    }
}
