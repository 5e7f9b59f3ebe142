package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

/**
 * Accepts the clips of the editors by mime type (all of them, or the given ones; more can be
 * accepted or rejected) and, unless told otherwise, rejects clips still being captured.
 */
public class AvClipNodeFilter extends MimeTypeNodeFilter
{
	private boolean rejectEWC;

	public AvClipNodeFilter()
	{
		this(true);
	}

	public AvClipNodeFilter(boolean rejectEWC)
	{
		// The list constructor sets rejectEWC to true, so the flag is assigned only after it
		// returns.
		this(InterplayUtil.getAvidMimeTypes());
		this.rejectEWC = rejectEWC;
	}

	public AvClipNodeFilter(List<String> mimeTypes)
	{
		for (String mimeType : mimeTypes)
			accept(mimeType);
		this.rejectEWC = true;
	}

	public void setRejectEWC(boolean rejectEWC)
	{
		this.rejectEWC = rejectEWC;
	}

	@Override
	public boolean accept(Node node) throws CommandFailedException
	{
		// The mime type is checked first; only DbNode instances can be found in capture, so other
		// nodes pass on mime type alone.
		return super.accept(node) && !(rejectEWC && node instanceof DbNode && EWCInProgressStatus.isEWCInProgress((DbNode) node));
	}

	@Override
	public Collection<PropertyKey> getKeys()
	{
		// A new list, so adding the keys the capture check reads leaves the superclass's
		// collection untouched.
		List<PropertyKey> keys = new ArrayList<PropertyKey>(super.getKeys());
		keys.addAll(EWCInProgressStatus.KEYS);
		return keys;
	}
}
