/*
 * Keeps ServiceModelListener registrations for one ServiceModel and broadcasts service additions
 * and removals. Each fire method builds one event only when a listener exists and hands that same
 * instance to every listener.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.model.service.ServiceModel;

import javax.swing.event.EventListenerList;

public class ServiceModelEventSupport {
	private final EventListenerList listenerList = new EventListenerList();
	private final ServiceModel model;
	
	public ServiceModelEventSupport(ServiceModel model) {
		// The model is not checked here, but EventObject rejects a null source, so firing with a
		// registered listener would then throw IllegalArgumentException.
		this.model = model;
	}
	
	public void addServiceListener(ServiceModelListener l) {
		listenerList.add(ServiceModelListener.class, l);
	}
	
	public void removeServiceListener(ServiceModelListener l) {
		listenerList.remove(ServiceModelListener.class, l);
	}
	
	public <T extends ModelService> void fireServiceRemoved(Capability<T> capability, T service) {
		ServiceModelEvent<T> event = null;
		// getListeners returns a fresh array, so listeners added or removed during dispatch affect
		// only later fires.
		for (ServiceModelListener l : listenerList.getListeners(ServiceModelListener.class)) {
			if (event == null) {
				event = new ServiceModelEvent<T>(model, capability, service);
			}
			l.serviceRemoved(event);
		}
	}

	public <T extends ModelService> void fireServiceAdded(Capability<T> capability, T service) {
		ServiceModelEvent<T> event = null;
		for (ServiceModelListener l : listenerList.getListeners(ServiceModelListener.class)) {
			if (event == null) {
				event = new ServiceModelEvent<T>(model, capability, service);
			}
			l.serviceAdded(event);
		}
	}
}
