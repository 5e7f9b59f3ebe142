/*
 * Shows a node's DRM status property as an icon with a localized text. The superclass receives the
 * DRM_CONTAINS_STATUS key and the small-icon flag. Both icon lookups go to WorkgroupIconMutator,
 * and the text is chosen here from two strings loaded once when the class loads.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute;

public class DRMStatusNodeAttribute extends SingleIconNodeAttribute {

	private static final String hasDRM = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SimpleSearch.DRM.True");
	private static final String hasNoDRM = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SimpleSearch.DRM.False");
	
	public DRMStatusNodeAttribute(boolean useSmallIcon) {
		super(AvPropertyKeys.DRM_CONTAINS_STATUS, useSmallIcon);
	}
	
	@Override
    protected Icon getDefaultIcon(Object value) {
		return WorkgroupIconMutator.getDRMStatusIcon(value);
    }
	
	@Override
    protected Icon getSmallIcon(Object value) {
		return WorkgroupIconMutator.getDRMStatusIconSmall(value);
    }
	
	@Override
    protected String getText(Object value) {
		// Only the exact string "1" counts as DRM. Null, other strings and non-string values such
		// as an Integer 1 all give the no-DRM text.
		return (value != null && value.equals("1")) ? hasDRM : hasNoDRM; //$NON-NLS-1$
    }
	
}
