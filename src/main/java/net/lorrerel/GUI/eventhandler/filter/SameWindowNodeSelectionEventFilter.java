/*
 * Accepts node selection events from the same window as a given component, unless that component
 * is a container that holds the event's source.
 */
package net.lorrerel.GUI.eventhandler.filter;

import java.awt.Component;
import java.awt.Container;

import net.lorrerel.GUI.events.NodeSelectionEvent;

public class SameWindowNodeSelectionEventFilter implements NodeSelectionEventFilter 
{
	private Component comp;

	public SameWindowNodeSelectionEventFilter( Component comp ) 
	{
		if( comp == null ) {
			throw new NullPointerException("comp");
		}

		this.comp = comp;
	}

	private Component getComponent() {
		return comp;
	}

	public boolean accept(NodeSelectionEvent event) 
	{
		Component comp = getComponent();
		boolean accepted = event.isFromSameWindow(comp);
		if( accepted ) {

			// if the component is a parent of the source then we don't want it
			if( comp instanceof Container ) {
				// Events from inside the component itself are rejected, which leaves only events
				// from elsewhere in its window.
				accepted = !event.isSourceChildOf( (Container)comp );
			}

		}

		return accepted;
	}

}
