/*
 * JList of a container's views, drawn with ViewListRenderer.
 */
package net.lorrerel.GUI.vcf.debug;

import javax.swing.JList;

import net.lorrerel.GUI.vcf.AbstractViewContainer;

public class ViewInspectorList extends JList {

    public ViewInspectorList() {
        super();
        setCellRenderer(new ViewListRenderer());
    }

    /**
     * Each call installs a new ViewListModel, which registers itself as a listener on the
     * container's current model.
     */
    public void setViewContainer(AbstractViewContainer container) {
        setModel(new ViewListModel(container));
    }

}
