/*
 * Adds no behaviour: each constructor argument goes unchanged to AbstractDependencyViewFactory, so
 * callers choose the model, MIME types, names, dependency type, usage, hiding and panel name.
 */
package com.dratetro.workgroup.gui.view;

import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.ref.DependencyType;

public class DependencyViewFactory extends AbstractDependencyViewFactory {

    public DependencyViewFactory(ViewInfo info, AttributeInfoModel model, 
            List<String> mimeTypes, Map<String, String> names, 
            DependencyType type, String usage, boolean hideNotResolvedItems, String panelName) {
        
        super(info, model, mimeTypes, names, type, usage, hideNotResolvedItems, panelName);
    }
}
