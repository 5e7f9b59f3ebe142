package com.dratetro.workgroup.gui.model.remotehost;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders remote hosts by nick name, ignoring case; hosts with the same nick name count as equal.
 */
public class RemoteHostNickNameComparator implements Comparator<RemoteHost>, Serializable
{
	private static final long serialVersionUID = 1L;

	public int compare(RemoteHost host1, RemoteHost host2)
	{
		// String.valueOf turns a null nick name into "null", so it sorts as that text instead of
		// throwing.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(host1.getNickName()), String.valueOf(host2.getNickName()));
	}
}
