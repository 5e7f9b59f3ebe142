/*
 * Debug action for the inspector list that makes the selected view visible if needed and then
 * selects it.
 */
package net.lorrerel.GUI.vcf.debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.vcf.View;

public class SelectViewAction extends AbstractAction {

    private ViewInspectorList list;

    public SelectViewAction(ViewInspectorList list) {
        super("Select View");
        this.list = list;
    }

    public void actionPerformed(ActionEvent e) {
        int index = list.getSelectedIndex();
        // -1 means no list row is selected, so the action does nothing.
        if (index != -1) {
            View view = (View) list.getModel().getElementAt(index);
            // The view is shown first so that selectView acts on a visible view.
            if (!view.isViewVisible()) {
                view.setViewVisible(true);
            }
            view.selectView();
        }
    }

}
