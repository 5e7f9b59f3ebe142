package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VirtualNode;

/**
 * A value of a custom attribute in the tree of values that the attribute offers; the root stands
 * for the attribute and carries the description of the values.
 */
public class ValueNode extends VirtualNode
{
	private final String name;
	private final String description;
	private final boolean defaultValue;
	/**
	 * Children in document order. getValues hands out this list itself, so adding to it changes
	 * the tree.
	 */
	private final List<ValueNode> values = new ArrayList<ValueNode>();

	public ValueNode(Node parent, String name, String description, boolean defaultValue)
	{
		super(parent);
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	void add(ValueNode value)
	{
		values.add(value);
	}

	List<ValueNode> getValues()
	{
		return values;
	}

	@Override
	public Children children()
	{
		return JXDKUtilities.children(values);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDisplayName() throws CommandFailedException
	{
		// The display name is the value name as it stands.
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/** Whether this value is preset for new assets. */
	public boolean isDefaultValue()
	{
		return defaultValue;
	}

	/** The number of values below this one, at all levels. */
	public Integer getTotalChildCount()
	{
		// Counts every value below this one, itself excluded. Two children, one of them holding
		// three values, give 2 + 3 = 5.
		int count = 0;
		for (ValueNode value : values)
			count += 1 + value.getTotalChildCount();
		return count;
	}
}
