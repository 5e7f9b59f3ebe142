package net.lorrerel.GUI.vcf.event;

import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;

public class ShowNodeEvent extends ViewEvent {
	public enum Type {
		/**
		 * GoTo event is to go to a node, and should be opened in the same view
		 */
		GoTo,
		/**
		 * GoToExt event is to go to a node, and should be opened in a new view if there is no other views
		 */
		GoToExt,
		/**
		 * View event is to display a node, and display it as a new view if possible
		 */
		View
	}
	private Node node;
	private Type type;

	/**
	 * type may be null, in which case getGotoUsage on a wrapping content event also returns null.
	 */
	public ShowNodeEvent(Object source, Node node, Type type) {
		super(source);
		if (node == null)
			throw new NullPointerException("node");
		this.node = node;
		this.type = type;
	}
	/**
	 * Gets the node which should be shown
	 * @return The target node
	 */
	public Node getNode() {
		return node;
	}
	public Type getShowType() {
		return type;
	}
	/**
	 * Marks the event as consumed
	 */
	public void consume() {
		super.consume();
	}
	/**
	 * The output is built from this event's properties through ToStringHelper.
	 */
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
