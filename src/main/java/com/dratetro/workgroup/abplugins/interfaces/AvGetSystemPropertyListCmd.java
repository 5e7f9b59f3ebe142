/*
 * A command that returns AvPropertyModel's system property list, using its handler and context
 * only for a debug log line. Instances are obtained through the platform CommandFactory.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

public class AvGetSystemPropertyListCmd extends AvCommand {

	public static AvGetSystemPropertyListCmd create() {
		return CommandFactory.getInstance().createParam(
		        AvGetSystemPropertyListCmd.class);
	}

	public Object execute(ResponseHandler handler, Node context)
	        throws CommandFailedException, OperationVetoException {
		Log.writeDebug("Inside AvGetSystemPropertyListCmd(" + handler + ", " + context + ")");

		return AvPropertyModel.getSystemPropertyList();
	}
}
