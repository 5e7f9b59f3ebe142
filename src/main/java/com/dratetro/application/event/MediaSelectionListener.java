/*
 * Two-phase listener: mediaWillChange comes before a switch, and mediaChanged comes after it with
 * the new selection.
 */
package com.dratetro.application.event;

import java.util.EventListener;

public interface MediaSelectionListener extends EventListener
{
	public void mediaWillChange(final MediaSelectionEvent e);

	public void mediaChanged(final MediaSelectionEvent e);
}
