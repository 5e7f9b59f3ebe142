/*
 * Renders a resolution value as its icon when one exists and as tooltip text otherwise, and sets
 * the tooltip in both cases.
 */
package com.dratetro.workgroup.gui.renderer;

import com.dratetro.workgroup.abplugins.util.AvUiUtil;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import javax.swing.Icon;

import net.lorrerel.GUI.renderers.AbstractRenderer;

public class ResolutionStateRenderer extends AbstractRenderer
{
    private String toolTipText;
    private Icon icon;

    @Override
    public void setValue(Object nodePrperty, boolean isSelected)
    {
        super.setValue(nodePrperty, isSelected);
        //create icon and tooltip text
        toolTipText = getDisplayValue(nodePrperty);
        icon = WorkgroupIconMutator.getResolutionIcon(nodePrperty);

        // Text appears only without an icon, so a cell never shows both; a null value gives null
        // text and a null tooltip.
        if (icon == null)
        {
            setText(toolTipText);
        }
        else
        {
            setText(null);
        }

        setToolTipText(toolTipText);
        setIcon(icon);
    }
      
    @Override
    protected String getDisplayValue(Object ob)
    {
        return ob != null ? AvUiUtil.getResolutionTooltip(ob) : null;
    }

    
}
