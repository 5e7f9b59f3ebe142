package net.lorrerel.GUI.vcf.event;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.EventObject;

import net.lorrerel.GUI.vcf.VCFUtilities;

/**
 *
 * The Event class for the VCF package.<br>
 *
 */
public class ViewEvent extends EventObject {
	private int type;
	private boolean consumed = false;
	/**
	 * @param source The object on which the event occurred
	 */
	public ViewEvent(Object source) {
		// -1 marks an event created without a type.
		this(source, -1);
	}
	/**
	 * @param type The integer type identifying the event
	 */
	protected ViewEvent(Object source, int type) {
		super(source);
		this.type = type;
	}
	/**
	 * Checks if the event has been consumed.
	 */
	public boolean isConsumed() {
		return consumed;
	}
	/**
	 * Marks the event as consumed, preventing routing or propagation.
	 */
	protected void consume() {
		consumed = true;
	}
	/**
	 * The event id
	 */
	protected int getType() {
		return type;
	}
	/**
	 * True if this event is from a component that shares the same window as the component
	 * @param component The component to check
	 */
	public boolean isFromSameWindow(Component component) {
		if (getSource() instanceof Component) {
			Component source = (Component) getSource();
			Window w1 = getWindow(source);
			Window w2 = getWindow(component);
			// If both windows are null, for example when neither component is displayed, this
			// still returns true.
			return w1 == w2;
		}
		// A source that is not a Component is never counted as coming from the same window.
		return false;
	}
	/**
	 * True if the source of this event is a child of the parent, also if the source is a direct
	 * child of the parent.
	 * @param parent The parent to check
	 */
	public boolean isSourceChildOf(Container parent) {
		if (parent == null)
			throw new NullPointerException("parent");
		
		if (getSource() instanceof Component) {
			Component source = (Component) getSource();
			// The walk starts at the source's parent, so a source equal to parent itself returns
			// false.
			Container p = source.getParent();
			while (p != null) {
				if (p == parent)
					return true;
				p = p.getParent();
			}
		}
		return false;
	}
	/**
	 * Gets the window that entirely contains the component.
	 * @param comp
	 */
	private static Window getWindow(Component comp) {
		return VCFUtilities.getWindowAncestor(comp);
	}
}
