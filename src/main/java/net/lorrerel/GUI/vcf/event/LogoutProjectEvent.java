package net.lorrerel.GUI.vcf.event;

import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.ToStringHelper;

/**
 * The node is required; the constructor throws on null.
 */
public class LogoutProjectEvent extends ViewEvent {
	private ProjectNode node;

	public LogoutProjectEvent(Object source, ProjectNode node) {
		super(source);
		if (node == null)
			throw new NullPointerException("node");
		this.node = node;
	}
	/**
	 * Gets the ProjectNode to be logged out
	 */
	public ProjectNode getProjectNode() {
		return node;
	}
	/**
	 * Marks the event as consumed
	 */
	public void consume() {
		// Overridden to make consume public; the base method is protected.
		super.consume();
	}
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
