/*
 * Variant of the close action that hides the view instead of removing it from its container.
 */
package net.lorrerel.GUI.vcf.action;

import net.lorrerel.GUI.vcf.View;

public class HideOnCloseAction extends DestroyOnCloseAction {

    public HideOnCloseAction(View view) {
        super(view);
    }

    @Override
    protected void closeView(View view) {
        view.setViewVisible(false);
    }

}
