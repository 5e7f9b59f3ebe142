/*
 * Receives NewViewEvents carrying a view factory, location id and selection flag.
 */
package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

public interface NewViewEventListener extends EventListener {
	public void newView(NewViewEvent event);
}
