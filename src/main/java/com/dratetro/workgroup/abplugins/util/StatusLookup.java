package com.dratetro.workgroup.abplugins.util;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Tells which media files of a clip are online, by the id of their file mob.
 */
public interface StatusLookup
{
	/**
	 * Keys are file mob ids, and true means online. QualityManagerLookup maps unknown files to
	 * false.
	 */
	Map<String, Boolean> getFileMobsOnline(ResponseHandler handler, DbNode clip) throws CommandFailedException, OperationVetoException;
}
