/*
 * Shows whether a node's media is playable, read from the ISPLAYABLE property, as an icon plus a
 * localized label. The labels are the streamable-media condition strings, read once when the class
 * loads. The icons are the same WorkgroupIconMutator playable-status icons that
 * PlayableDirectlyStatusNodeAttribute uses.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute;
import net.lorrerel.common.l10n.Localization;

public class PlayableStatusNodeAttribute extends SingleIconNodeAttribute {

    private static final String isPlayable;
    private static final String inNotPlayable;
    static {

        // The labels are fixed when the class loads, so later localization changes do not reach
        // them.
        Localization guiLoc = GuiLocalization.getInstance();
        String isPlay = guiLoc.getString("net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent.IsOption");
        String isNotPlay = guiLoc
                .getString("net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent.IsNotOption");

        isPlayable = isPlay;
        inNotPlayable = isNotPlay;
    }
    
    /**
     * Constructor.
     * 
     * @param useSmallIcon
     */
    public PlayableStatusNodeAttribute(boolean useSmallIcon) {
        super(AvPropertyKeys.ISPLAYABLE, useSmallIcon);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getDefaultIcon(java.lang.Object)
     */
    @Override
    protected Icon getDefaultIcon(Object value) {
        return WorkgroupIconMutator.getPlayableStatusIcon(value);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getSmallIcon(java.lang.Object)
     */
    @Override
    protected Icon getSmallIcon(Object value) {
    	return WorkgroupIconMutator.getPlayableStatusIconSmall(value);
    }

    @Override
    protected String getText(Object value) {
        // Only the exact String "1" matches. Null, other strings and non-String values all get the
        // inNotPlayable label.
        return ((value != null) && value.equals("1")) ? isPlayable : inNotPlayable;
    }
}
