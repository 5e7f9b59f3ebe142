/*
 * Registry that holds one service instance per capability and notifies listeners when services are
 * added or removed. Lookups cast the stored service to the capability's interface, so callers get
 * a typed result without casting.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.event.ServiceModelEventSupport;
import com.dratetro.editor.ui.event.ServiceModelListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultServiceModel implements ServiceModel {
    private final ServiceModelEventSupport support = new ServiceModelEventSupport(this);
    /**
     * Keys compare by their wrapped interface, so each interface maps to at most one service.
     */
    private final Map<Capability<?>, ModelService> map = new HashMap<Capability<?>, ModelService>();

    public <T extends ModelService> T getService(Capability<T> capability) {
        if (capability == null) {
            throw new NullPointerException("capability");
        }

        final Class<T> iface = capability.getServiceInterface();
        // Returns null when nothing is registered, since Class.cast passes null through.
        return iface.cast(map.get(capability));
    }

    public <T extends ModelService> boolean isServiceSupported(Capability<T> capability) {
        if (capability == null) {
            throw new NullPointerException("capability");
        }
        return map.containsKey(capability);
    }

    public <T extends ModelService> T removeService(Capability<T> capability) {
        if (capability == null) {
            throw new NullPointerException("capability");
        }

        // When the capability is absent, no event fires and the caller gets null.
        if (map.containsKey(capability)) {
            final Class<T> iface = capability.getServiceInterface();
            final T service = iface.cast(map.remove(capability));
            support.fireServiceRemoved(capability, service);
            return service;
        }
        return null;
    }

    public <T extends ModelService> void addService(Capability<T> capability, T service) {
        if (capability == null) {
            throw new NullPointerException("capability");
        }
        if (service == null) {
            throw new NullPointerException("service");
        }
        if (service.getClass().isInterface()) {
            throw new IllegalArgumentException("service must be not a interface.");
        }

        // Replacing an existing service fires a removed event for the old service before the added
        // event for the new one.
        removeService(capability);
        map.put(capability, service);
        support.fireServiceAdded(capability, service);
    }

    public Set<Capability<?>> getSupportedServices() {
        // Returns the map's live key view, so it reflects later adds and removes.
        return map.keySet();
    }

    public void addServiceListener(ServiceModelListener l) {
        support.addServiceListener(l);
    }

    public void removeServiceListener(ServiceModelListener l) {
        support.removeServiceListener(l);
    }
}
