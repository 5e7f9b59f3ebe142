package com.dratetro.workgroup.abplugins.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Anonymous properties of a master mob by key; a key put without a value asks the server for it.
 */
public class AnonymousPropertyList extends LinkedHashMap<AnonymousPropertyKey, Object>
{
	private static final long serialVersionUID = 1L;

	public void putKey(AnonymousPropertyKey key)
	{
		// A null value sends the key without a Value, which asks the server for it.
		put(key, null);
	}

	public String getString(AnonymousPropertyKey key)
	{
		Object value = get(key);
		// An absent key and a key with a null value both give null.
		return value == null ? null : value.toString();
	}

	/** The entries as "AnonymousProperty" parameters (Handle, Id and, when set, Value). */
	ParamList toParamList()
	{
		ParamList list = new ParamList();
		for (Map.Entry<AnonymousPropertyKey, Object> entry : entrySet())
		{
			ParamList property = new ParamList();
			property.set("Handle", entry.getKey().getHandle());
			property.set("Id", entry.getKey().getId());
			if (entry.getValue() != null)
				property.set("Value", entry.getValue().toString());
			list.add("AnonymousProperty", property);
		}
		return list;
	}

	static AnonymousPropertyList fromParamList(Object params) throws CommandFailedException
	{
		AnonymousPropertyList list = new AnonymousPropertyList();
		// Anything other than a ParamList gives an empty list.
		if (params instanceof ParamList)
		{
			for (Object o : ((ParamList) params).getAll("AnonymousProperty"))
			{
				// An entry that is not a ParamList throws a ClassCastException.
				ParamList property = (ParamList) o;
				// Duplicate handle and id pairs keep the last value, at the position of the first.
				list.put(AnonymousPropertyKey.get(property.getInt("Id"), property.getInt("Handle")), property.getString("Value"));
			}
		}
		return list;
	}
}
