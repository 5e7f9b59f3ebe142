/*
 * Finds the property layout configured for the context node and maps it to a layout type through
 * AvPropertyModel. It then fetches the system properties of that type for the project node and
 * returns them as an unmodifiable list. Instances are obtained through the platform
 * CommandFactory.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvSysProp;
import com.dratetro.workgroup.gui.properties.PropertyLayout;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * Gets the system property list for the property layout configured for a node.
 */
public class AvGetSystemPropertyListFromAdminToolCmd extends AvCommand {

	public static AvGetSystemPropertyListFromAdminToolCmd create() {
		return CommandFactory.getInstance().createParam(
		        AvGetSystemPropertyListFromAdminToolCmd.class);
	}

	public Object execute(ResponseHandler handler, Node context)
	        throws CommandFailedException, OperationVetoException {
		Log.writeDebug("Inside AvGetSystemPropertyListFromAdminToolCmd(" + handler + ", "
		        + context + ")");

		// The project node is set from the context before getProjectNode is read for the property
		// lookup below.
		setProjectNode(context);
		PropertyLayout layout =
		        PropertyLayoutFactory.getConfiguredPropertyLayout(context);
		int type = AvPropertyModel.getLayoutTypeFromKey(layout);

		List<AvSysProp<?>> systemPropertyItems = AvPropertyModel.getTypedSystemPropertyList(type,
		        getProjectNode());
		Log.writeDebug("propList.length=" + systemPropertyItems.size());
		// Callers receive a read-only view, and any attempt to modify it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(systemPropertyItems);
	}
}
