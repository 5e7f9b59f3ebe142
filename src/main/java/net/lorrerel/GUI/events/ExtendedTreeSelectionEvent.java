/*
 * Wraps an existing TreeSelectionEvent and adds an adjusting flag to it. The constructor copies
 * the wrapped event's source, paths and lead paths but not its added-path flags. The isAddedPath
 * variants therefore delegate to the wrapped event, which is kept as a field.
 */
package net.lorrerel.GUI.events;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import net.lorrerel.common.ToStringHelper;

/**
 * <code>ExtendedTreeSelectionEvent</code> adds a adjusting flag to a TreeSelectionEvent
 *
 * @see javax.swing.event.TreeSelectionEvent
 */
public class ExtendedTreeSelectionEvent extends TreeSelectionEvent
{
	private final boolean isAdjusting;
	private final TreeSelectionEvent orginal;

	public ExtendedTreeSelectionEvent(TreeSelectionEvent e, boolean isAdjusting)
	{
		// Null is passed for the added-flags array, so the superclass has no flags of its own and
		// must not answer isAddedPath.
		super(e.getSource(), e.getPaths(), null, e.getOldLeadSelectionPath(), e.getNewLeadSelectionPath());
		this.isAdjusting = isAdjusting;
		this.orginal = e;
	}

	/**
	 * Returns the adjusting flag given to this event.
	 * @return true when the selection is still being adjusted
	 */
	public boolean getValueIsAdjusting()
	{
		return isAdjusting;
	}

	public boolean isAddedPath()
	{
		return orginal.isAddedPath();
	}

	public boolean isAddedPath(TreePath path)
	{
		return orginal.isAddedPath(path);
	}

	public boolean isAddedPath(int index)
	{
		return orginal.isAddedPath(index);
	}

	public Object cloneWithSource(Object source)
	{
		// Clones the wrapped event with the new source and wraps the clone again, keeping the
		// adjusting flag.
		return new ExtendedTreeSelectionEvent((TreeSelectionEvent)orginal.cloneWithSource(source), getValueIsAdjusting());
	}

	public String toString()
	{
		// The source is shown as its class name plus identity hash, not through its own toString.
		return new ToStringHelper(this)
			.append("source", getSource().getClass().getName() + "@" + System.identityHashCode(getSource()))
			.append("newLeadSelectionPath", getNewLeadSelectionPath())
			.append("oldLeadSelectionPath", getOldLeadSelectionPath())
			.append("paths", getPaths())
			.append("isAdjusting", isAdjusting)
			.toString();
	}
}
