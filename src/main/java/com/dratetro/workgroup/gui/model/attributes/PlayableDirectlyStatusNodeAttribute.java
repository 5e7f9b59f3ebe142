/*
 * Shows whether a node's media can be played directly, as an icon plus a localized label. The two
 * labels are read once from GUI localization when the class loads, and every instance shares them.
 * The icons, large or small as chosen in the constructor, are the WorkgroupIconMutator
 * playable-status icons that PlayableStatusNodeAttribute also uses.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute;
import net.lorrerel.common.l10n.Localization;

public class PlayableDirectlyStatusNodeAttribute extends SingleIconNodeAttribute {

    private static final String isPlayable;
    private static final String inNotPlayable;
    static {

        // The lookups run in the static initializer, so a localization change made after the class
        // loads does not reach these labels.
        Localization guiLoc = GuiLocalization.getInstance();
        String isPlay = guiLoc.getString("net.lorrerel.GUI.search.component.IsPlayableMediaConditionComponent.IsOption");
        String isNotPlay = guiLoc
                .getString("net.lorrerel.GUI.search.component.IsPlayableMediaConditionComponent.IsNotOption");

        isPlayable = isPlay;
        inNotPlayable = isNotPlay;
    }
    
    /**
     * Constructor.
     * 
     * @param useSmallIcon
     */
    public PlayableDirectlyStatusNodeAttribute(boolean useSmallIcon) {        
        super(AvPropertyKeys.ISPLAYABLE_DIRECTLY, useSmallIcon);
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
        // Only the String "1" selects isPlayable. Null, any other string, or a non-String value
        // such as Integer 1 fails the equals check and gives inNotPlayable.
        return ((value != null) && value.equals("1")) ? isPlayable : inNotPlayable;
    }
}
