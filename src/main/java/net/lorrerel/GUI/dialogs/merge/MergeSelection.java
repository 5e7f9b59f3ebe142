/*
 * Holds one DataType with the merge items chosen for it; both are required, and the items array is
 * kept and returned as given, without a copy.
 */
package net.lorrerel.GUI.dialogs.merge;

import net.lorrerel.JXDK.merge.DataType;

class MergeSelection
{
	private DataType type;
	private MergeItem[] items;

	public MergeSelection(DataType type, MergeItem[] items)
	{
		if (type == null) throw new NullPointerException("Type should not be null");
		if (items == null) throw new NullPointerException("Items should not be null");
		this.type = type;
		this.items = items;
	}

	public DataType getDataType()
	{
		return type;
	}

	public MergeItem[] getItems()
	{
		return items;
	}

	public int length()
	{
		return items.length;
	}
}
