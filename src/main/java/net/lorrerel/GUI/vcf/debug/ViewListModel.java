/*
 * Presents a view container's model as a Swing list model. Size and elements are read live from
 * the container's current model on every call. Model events for an added, removed, selected or
 * visibility-changed view become list events for that single index. The list therefore repaints or
 * resizes only that row. A "model" property change moves its listener from the old container model
 * to the new one.
 */
package net.lorrerel.GUI.vcf.debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewContainerListener;

public class ViewListModel extends AbstractListModel implements PropertyChangeListener, ViewContainerListener {

    private AbstractViewContainer container;

    public ViewListModel(AbstractViewContainer container) {
        super();
        this.container = container;
        container.getModel().addViewContainerListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("model")) {
            ViewContainerModel oldModel = (ViewContainerModel) evt.getOldValue();
            ViewContainerModel newModel = (ViewContainerModel) evt.getNewValue();

            // Both casts assume the event carries non-null models; a null old value would throw
            // here.
            oldModel.removeViewContainerListener(this);
            newModel.addViewContainerListener(this);
        }
    }

    public Object getElementAt(int index) {
        return container.getModel().getView(index);
    }

    public int getSize() {
        return container.getModel().getViewCount();
    }

    public void viewAdded(ViewContainerEvent event) {
        int index = event.getModelIndex();
        fireIntervalAdded(this, index, index);
    }

    /**
     * The index comes from the event, meaning the position the view held before removal, as JList
     * needs for a removed interval.
     */
    public void viewRemoved(ViewContainerEvent event) {
        int index = event.getModelIndex();
        fireIntervalRemoved(this, index, index);
    }

    /**
     * Selection and visibility changes do not alter the size, only how a row is drawn, so
     * contentsChanged is enough to trigger a repaint.
     */
    public void viewSelected(ViewContainerEvent event) {
        int index = event.getModelIndex();
        fireContentsChanged(this, index, index);
    }

    public void viewVisiblity(ViewContainerEvent event) {
        int index = event.getModelIndex();
        fireContentsChanged(this, index, index);
    }

}
