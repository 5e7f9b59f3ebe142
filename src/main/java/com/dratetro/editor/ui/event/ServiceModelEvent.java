/*
 * Event carrying a capability and its service, with the ServiceModel as its source.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.model.service.ServiceModel;

import java.util.EventObject;

public class ServiceModelEvent<T extends ModelService> extends EventObject {
	private final Capability<T> capability;
	private final T service;
	
	public ServiceModelEvent(ServiceModel model, Capability<T> capability, T service) {
		super(model);
		// Capability and service are stored unchecked; CapabilityServiceModelListener compares the
		// capability using equals.
		this.capability = capability;
		this.service = service;
	}
	public Capability<T> getCapability() {
		return capability;
	}
	public T getService() {
		return service;
	}
	@Override
	public ServiceModel getSource() {
		// The constructor takes only a ServiceModel as source, which is what makes this narrowing
		// cast hold.
		return (ServiceModel) super.getSource();
	}
}
