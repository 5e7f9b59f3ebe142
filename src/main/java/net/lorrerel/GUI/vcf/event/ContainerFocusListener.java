/*
 * Callback pair notified when a view container gains or loses focus.
 */
package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

public interface ContainerFocusListener extends EventListener {
	public void focusGained(ContainerFocusEvent event);
	
	public void focusLost(ContainerFocusEvent event);
}
