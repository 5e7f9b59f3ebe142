/*
 * Base for annotation models that routes service lookups to the object returned by getServiceModel
 * and keeps every listener in one ModelEventSupport, with this model as the event source.
 * Subclasses fire their own events through getEventSupport.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.AnnotationListener;
import com.dratetro.editor.ui.event.EditingListener;
import com.dratetro.editor.ui.event.ModelEventSupport;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;

abstract class AbstractAnnotationModel implements AnnotationModel {

    /**
     * Created once per model and never replaced, so listeners added here stay registered for the
     * model's lifetime.
     */
    private ModelEventSupport eventSupport = new ModelEventSupport(this);

    public AbstractAnnotationModel() {
        super();
    }

    protected ModelEventSupport getEventSupport() {
        return eventSupport;
    }

    @Override
    public <T extends ModelService> T getService(Capability<T> capability) {
        return getServiceModel().getService(capability);
    }

    @Override
    public <T extends ModelService> boolean isServiceSupported(Capability<T> capability) {
        return getServiceModel().isServiceSupported(capability);
    }

    @Override
    public void addEditingListener(EditingListener l) {
        getEventSupport().addEditingListener(l);
    }

    @Override
    public void removeEditingListener(EditingListener l) {
        getEventSupport().removeEditingListener(l);
    }

    @Override
    public void editAnnotation(Annotation annotation) {
        // Changes no state; it only tells the editing listeners that editing of the given
        // annotation starts.
        getEventSupport().fireStartEditing(annotation);
    }

    @Override
    public void addAnnotationListener(AnnotationListener l) {
        getEventSupport().addAnnotationListener(l);
    }

    @Override
    public void removeAnnotationListener(AnnotationListener l) {
        getEventSupport().removeAnnotationListener(l);
    }

}
