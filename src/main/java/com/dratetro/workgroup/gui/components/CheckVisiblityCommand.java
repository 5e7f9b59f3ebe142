/*
 * Asks the server whether a folder is fully browseable by a given user or group and, when it is
 * not, collects nodes for the objects that user cannot see. The visitor built by internalCommand
 * sends the user's name with the special flag set to false and stores the resulting list through
 * setResult. executeCheckVisiblity runs the command on a folder and casts what execute returns to
 * a List.
 */
package com.dratetro.workgroup.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;

public class CheckVisiblityCommand extends AbstractCommand {

	public static CheckVisiblityCommand create(UserBaseNode userNode) {
		return new CheckVisiblityCommand(userNode);
	}
	
	private UserBaseNode userNode;
	
	protected CheckVisiblityCommand(UserBaseNode userNode) {
		super();
		// Rejects a null user here, before visitFolder reads its name.
		if (userNode == null) {
			throw new NullPointerException("userNode");
		}
		this.userNode = userNode;
	}
	
	public UserBaseNode getUser() {
		return userNode;
	}
	
	public List executeCheckVisiblity(ResponseHandler handler, FolderNode folder) 
	throws CommandFailedException, OperationVetoException {
		return (List) execute(handler, folder);
	}

	protected AbstractVisitorCommand internalCommand() {
		return new AbstractVisitorCommand() {
			public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
				ParamList params = new ParamList();
				params.add("UserOrGroupName", userNode.getName());
				params.add("WithSpecials", false); // always passed as false
				ParamList outParams = node.runCommand(getHandler(), "NxNServer_IsObjectBrowseable", params);
				// Boolean.valueOf is true only for "true" in any case, so any other value,
				// including null, is treated as not fully browseable and the Count and Invisibles
				// parameters are read.
				Boolean browsable = Boolean.valueOf(outParams.getString("FullyBrowseable"));
				// A fully browseable folder yields the shared immutable empty list.
				List result = Collections.EMPTY_LIST;
				if (!browsable.booleanValue()) {
					int count = outParams.getInt("Count");
					ParamList invisibles = (ParamList) outParams.getRequired("Invisibles");
					result = resolveList(node, invisibles, count);
				}
				setResult(result);
			}
		};
	}
	
	/**
	 * Reads handle "Object" at each index from 0 to count-1 and builds a node from it relative to
	 * the folder, keeping that order; a count of 2 resolves indexes 0 and 1, and a count of 0
	 * gives an empty list.
	 */
	private List resolveList(DbNode node, ParamList handleList, int count) throws CommandFailedException {
		List invisibles = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			Handle handle = handleList.getHandle("Object", i);
			DbNode invisbleNode = DbNode.createFromHandle(node, handle);
			invisibles.add(invisbleNode);
		}
		return invisibles;
	}

}
