/*
 * Supplies the "Shotlist" view descriptor and builds a new ShotListView on every createView call,
 * ignoring the context.
 */
package com.dratetro.application.view;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;

public class ShotListViewFactory implements ViewFactory {

    public ViewInfo getViewInfo() {
        return new ViewInfo("Shotlist");
    }

    public View createView(ViewContext context) {
        return new ShotListView();
    }
}
