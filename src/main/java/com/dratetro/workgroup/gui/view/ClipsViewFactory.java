/*
 * Configures AbstractDependencyViewFactory for clips with no attribute model and only the file-mob
 * MIME type, labelled with the clip search view's localized name. It follows backward-link
 * dependencies of usage "Physical_Mob_Dependency", hides unresolved items and uses a panel named
 * "ClipsView".
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.Collections;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.ref.DependencyType;

public class ClipsViewFactory extends AbstractDependencyViewFactory {

    private static final String panelName = "ClipsView";

    public ClipsViewFactory(ViewInfo viewInfo) {
        super(viewInfo, null,
                 Collections.singletonList(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB),
                 Collections.singletonMap(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB,
                         GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.ClipSearchViewFactory.Name")),
                 DependencyType.TYPE_BACKWARD_LINK, "Physical_Mob_Dependency", true, panelName);
    }
}
