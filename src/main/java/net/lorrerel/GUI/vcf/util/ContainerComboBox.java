package net.lorrerel.GUI.vcf.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewContainerListener;
import net.lorrerel.common.DebugUtilities;

/**
 * Creates a combo box to show all visible views of an {@link AbstractViewContainer}. 
 * Selecting an item selects the view in the container.
 *
 */
public class ContainerComboBox extends JPanel {
    private AbstractViewContainer container;

    private ViewComboBoxModel model;
    private JComboBox box;
    //register as listener to a ViewContainer
    private ContainerListener containerListener;

    /**
     * Constructor.
     * 
     */
    public ContainerComboBox() {
        super(new BorderLayout());
        containerListener = new ContainerListener();

        model = new ViewComboBoxModel();
        box = new JComboBox(model);
        box.setRenderer(new ViewNameRenderer());

        // Keeps the combo readable when the panel shrinks; the height follows the renderer's
        // preferred height.
        box.setMinimumSize(new Dimension(250, box.getPreferredSize().height));
        // Disabled until a container is set, because the item listener dereferences the container.
        box.setEnabled(false);

        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Deselection events are ignored; only the newly chosen view is forwarded, so each
                // user choice selects exactly once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    View view = (View) e.getItem();
                    container.setSelectedView(view);

                }
            }
        });
        add(box);
    }

    /**
     * Returns the container to use.
     * @return a {@link AbstractViewContainer}.
     */
    public AbstractViewContainer getContainer() {
        return container;
    }

    /**
     * Sets a new container.
     * If container is null the combo box gets disabled.
     * If the container is not null it gets enabled.
     * @param container the container to use.
     */
    public void setContainer(AbstractViewContainer container) {
        // Setting the same container again does nothing, so listeners are not registered twice.
        if (this.container != container) {
            AbstractViewContainer oldContainer = this.container;
            this.container = container;
            if (container != null) {
                box.setEnabled(true);
            } else {
                // With no container, no model reload follows, so stale entries are cleared here.
                model.removeAllElements();
                box.setEnabled(false);
            }
            // Runs after the field is updated so initModel and later events see the new container.
            modelChanged(oldContainer!=null?oldContainer.getModel():null,container!=null?container.getModel():null);
        }
    }

    /**
     * Compare old and new model and handle the changes.
     * @param oldFilterModel the old model. Listener gets removed.
     * @param model the new model. Listener gets added.
     */
    private void modelChanged(ViewContainerModel oldFilterModel, ViewContainerModel model) {
        if (oldFilterModel != null) {
            // Detached first so events from the old model stop changing this combo.
            oldFilterModel.removeViewContainerListener(containerListener);
        }
        if (model != null) {
            // Filled before the listener is added, so events cannot arrive for a model
            // half-loaded.
            initModel(model);
            model.addViewContainerListener(containerListener);
        }
    }

    /**
     * Initialize model content from view container.
     * @param model model to init.
     */
    private void initModel(ViewContainerModel model) {
        // Rebuilt from scratch; visible views are added in the model's order.
        this.model.removeAllElements();
        int index = 0;
        for (View view : model.getVisibleViews()) {
            this.model.addElement(view);
            if (view.isViewSelected()) {
                // The index equals the position just added, because the list was emptied first.
                box.setSelectedIndex(index);
            }
            index++;
        }
    }

    /**
     * Simple {@link javax.swing.ListCellRenderer} which show the names of a view
     */
    private static class ViewNameRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            View v = (View) value;
            if (v != null) {
                // Shows the view name in place of the View's toString; a null item such as an
                // empty selection is rendered unchanged.
                value = v.getViewName();
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

    }

    /**
     * Model of the combo box. This model simply holds a list of all visible views and updates the content of the combo box.
     */
    class ViewComboBoxModel extends DefaultListModel implements ComboBoxModel {
        private Object selectedObject;

        public void setSelectedItem(Object anObject) {
            // Fires only on a real change; equal or repeated selections raise no event, avoiding
            // feedback loops with the container.
            if ((selectedObject != null && !selectedObject.equals(anObject)) || selectedObject == null
                    && anObject != null) {
                selectedObject = anObject;
                // Index -1,-1 is the combo box convention for "the selection changed".
                fireContentsChanged(this, -1, -1);
            }
        }

        public Object getSelectedItem() {
            return selectedObject;
        }

    }

    /**
     * Inserts a view at the position matching its index in the container model.
     * @param view the view to insert.
     * @return the index where view is inserted.
     */
    protected int insertView(View view) {
        // Swing models must be changed on the event thread.
        DebugUtilities.assertIsGuiThread();

        int index = container.getModel().getModelIndex(view);
        if (model.getSize() > 0) {
            for (int i = 0; i < model.getSize(); i++) {
                View aView = (View) model.getElementAt(i);
                int modelIndex = container.getModel().getModelIndex(aView);
                // Keeps the list ordered by container model index: inserting index 3 into a list
                // holding 1,2,5 goes before 5, at position 2.
                if (modelIndex > index) {
                    model.add(i, view);
                    return i;
                }
            }
        }
        // No later element was found, so the view goes at the end, also when the list is empty.
        model.add(model.getSize(), view);
        return model.getSize() - 1;

    }

    /**
     * Listen on a {@link AbstractViewContainer} to handle visibility changes.
     */
    private class ContainerListener implements ViewContainerListener,PropertyChangeListener {

        public void viewAdded(ViewContainerEvent event) {
            updateComboBox();
            // The selection is updated before insertion; the new view may be visible in the
            // container before the list holds it.
            insertView(event.getView());
        }

        public void viewRemoved(ViewContainerEvent event) {
            updateComboBox();
            model.removeElement(event.getView());
        }

        public void viewSelected(ViewContainerEvent event) {
            updateComboBox();
        }

        public void viewVisiblity(ViewContainerEvent event) {
            View view = event.getView();
            // Visibility decides presence in the list; hidden views are removed but stay in the
            // container model.
            if (view.isViewVisible()) {
                insertView(view);
            } else {
                model.removeElement(event.getView());
            }
            // Done after the list changes so the selection can point at a just-inserted view.
            updateComboBox();
        }

        /**
         * updates the selected item of the combo box.
         */
        private void updateComboBox() {
            box.setSelectedItem(container.getModel().getSelectedView());
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Only a "model" property swap rebinds the listener; other properties are ignored.
            if("model".equals(evt.getPropertyName())) {
                ViewContainerModel oldModel = (ViewContainerModel)evt.getOldValue();
                ViewContainerModel newModel = (ViewContainerModel)evt.getNewValue();
                modelChanged(oldModel,newModel);
            }
        }
    }

}
