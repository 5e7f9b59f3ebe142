/*
 * Decides whether an action is enabled for a node selection. The final isActionEnabledFor first
 * rejects an empty selection, and rejects any selection of more than one node unless
 * multi-selection is allowed. Only then does it ask the overridable internalIsActionEnabledFor
 * hook, which returns true unless a subclass changes it.
 */
package net.lorrerel.GUI.actions;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.ToStringHelper;

public abstract class AbstractActionEnableChecker implements ActionEnableChecker
{
	private boolean allowMultiSelect;
	/**
	 * Both constructors start this at false; this class only stores it and reports it.
	 */
	private boolean handleUpdateEvents;

	public AbstractActionEnableChecker()
	{
		// By default, selections of several nodes are accepted.
		this(true);
	}

	public AbstractActionEnableChecker(boolean allowMultiSelection)
	{
		allowMultiSelect = allowMultiSelection;
		handleUpdateEvents = false;
	}

	protected final void setMultiSelectionAllowed(boolean allowMultiSelect)
	{
		this.allowMultiSelect = allowMultiSelect;
	}

	protected final void setHandleUpdateEvents(boolean handleUpdateEvents)
	{
		this.handleUpdateEvents = handleUpdateEvents;
	}

	public final boolean isMultiSelectionAllowed()
	{
		return this.allowMultiSelect;
	}

	public final boolean isHandleUpdateEvents()
	{
		return this.handleUpdateEvents;
	}

	public final boolean isActionEnabledFor(List nodes) throws CommandFailedException, OperationVetoException
	{
		if (handleNodes(nodes))
		{
			return internalIsActionEnabledFor(nodes);
		}
		return false;
	}

	private boolean handleNodes(List selection)
	{
		// The selection list must not be null, since isEmpty is called on it directly.
		if (!selection.isEmpty())
		{
			// For example, two selected nodes with multi-selection off give false, and the
			// subclass hook is never called; a single node always passes this check.
			return (isMultiSelectionAllowed() || (selection.size() == 1));
		}
		return false;
	}

	/**
	 * Called only for a non-empty selection that satisfies the multi-selection setting.
	 */
	protected boolean internalIsActionEnabledFor(List selection) throws CommandFailedException, OperationVetoException
	{
		return true;
	}

	public boolean acceptNode(Node node) throws CommandFailedException
	{
		return true;
	}

	public String toString()
	{
		return new ToStringHelper(this).append("allowMultiSelect", allowMultiSelect).append("handleUpdateEvents", handleUpdateEvents).toString();
	}
}
