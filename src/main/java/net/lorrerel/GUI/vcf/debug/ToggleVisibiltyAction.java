/*
 * Debug action that flips the visibility of every view selected in the inspector list.
 */
package net.lorrerel.GUI.vcf.debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.vcf.View;

public class ToggleVisibiltyAction extends AbstractAction {

    private ViewInspectorList list;

    public ToggleVisibiltyAction(ViewInspectorList list) {
        super("Hide/Show");
        this.list = list;
    }

    public void actionPerformed(ActionEvent e) {
        // Each row is flipped on its own, so a selection mixing hidden and visible views swaps
        // each one rather than making them all the same.
        for (int indice : list.getSelectedIndices()) {
            View view = (View) list.getModel().getElementAt(indice);
            view.setViewVisible(!view.isViewVisible());
        }
    }
    
}
