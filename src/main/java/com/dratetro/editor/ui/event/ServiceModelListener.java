/*
 * Callbacks for service-added and service-removed notifications, each receiving a
 * ServiceModelEvent.
 */
package com.dratetro.editor.ui.event;

import java.util.EventListener;

public interface ServiceModelListener extends EventListener {

	void serviceAdded(ServiceModelEvent<?> event);
	void serviceRemoved(ServiceModelEvent<?> event);
}
