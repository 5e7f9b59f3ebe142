/*
 * Stateless filter that accepts any node AvUtil does not report as an archive node, and passes on
 * any CommandFailedException from that check.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import java.util.Collection;
import java.util.Collections;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Accepts the nodes that do not lie in an archive project.
 */
public class ArchiveNodeFilter implements NodeFilter
{
	public boolean accept(Node node) throws CommandFailedException
	{
		return !AvUtil.isArchiveNode(node);
	}

	/**
	 * An immutable empty list, so callers that build property requests from the filter's keys add
	 * nothing for it.
	 */
	public Collection<PropertyKey> getKeys()
	{
		return Collections.emptyList();
	}
}
