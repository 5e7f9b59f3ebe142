/*
 * A combo box model wrapper that returns no initial selection while a wrapped AsynchronousModel is
 * still uninitialized. In every other case it defers to the superclass's choice.
 */
package net.lorrerel.GUI.search.component;

import javax.swing.ListModel;

class WrapperComboBoxModel extends net.lorrerel.GUI.combobox.WrapperComboBoxModel {
    public WrapperComboBoxModel(final ListModel model) {
        super(model);    
    }

    protected Object initSelection() {
        final ListModel model = getListModel();
        if (model instanceof AsynchronousModel) {
            final AsynchronousModel asynModel = (AsynchronousModel) model;
            if (!asynModel.isInitialized()) {
                return null;
            }
        }

        return super.initSelection();
    }
}
