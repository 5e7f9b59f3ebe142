/*
 * Read-only view of a service registry: it queries and fetches services by capability, lists
 * registered capabilities, and registers listeners for changes.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.event.ServiceModelListener;

import java.util.Set;

public interface ServiceModel {
    <T extends ModelService> boolean isServiceSupported(Capability<T> capability);

    <T extends ModelService> T getService(Capability<T> capability);

    Set<Capability<?>> getSupportedServices();

    void addServiceListener(ServiceModelListener listener);

    void removeServiceListener(ServiceModelListener listener);
}
