/*
 * Narrows service events to one capability. The final callbacks drop events whose capability does
 * not equal the one given at construction. They then cast the service to that capability's service
 * interface and pass the source, the capability and the typed service to the abstract hooks.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.model.service.ServiceModel;

public abstract class CapabilityServiceModelListener<T extends ModelService> implements ServiceModelListener {
	private final Capability<T> capability;

	public CapabilityServiceModelListener(Capability<T> capability) {
		if (capability == null) {
			throw new NullPointerException("capability");
		}
		this.capability = capability;
	}

	@Override
	public final void serviceAdded(ServiceModelEvent<?> event) {
		if (event.getCapability().equals(capability)) {
			// For example, a listener built for capability A ignores an event for capability B
			// entirely, and its hooks never run.
			serviceAdded(event.getSource(), capability, capability.getServiceInterface().cast(event.getService()));
		}
	}

	@Override
	public final void serviceRemoved(ServiceModelEvent<?> event) {
		if (event.getCapability().equals(capability)) {
			serviceRemoved(event.getSource(), capability, capability.getServiceInterface().cast(event.getService()));
		}
	}

	protected abstract void serviceAdded(ServiceModel source, Capability<T> capability, T service);

	protected abstract void serviceRemoved(ServiceModel source, Capability<T> capability, T service);
}
