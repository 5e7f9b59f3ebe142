package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.UpdateType;

/**
 * The ElementObserver is used internally by the {@link AbstractModelElement}
 * class to notify observers of model-state-changes.
 */
interface ModelElementObserver {

    /**
     * Implement this notification to receive update notifications of a
     * model element.
     * 
     * Notifications on each modifier method is replaced by a single notification
     * that a {@link ModelElement} has changed. An implementation of this interface
     * is used by Models to determine if an internal state change must be notified
     * as a regular model update.
     * 
     * @param elem The element that changed.
     * @param type The type of update
     */
    void notifyUpdate(ModelElement<?> elem, UpdateType type);
    
}
