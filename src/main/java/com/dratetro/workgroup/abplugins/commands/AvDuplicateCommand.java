package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet.MasterMobInfoResultGet;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Duplicates a clip in its own folder: the server copies its master mob (binary and properties)
 * under a new mob id, which gets the original's file mobs, dependencies, locators and restrictions
 * and a link in the folder, which the folder's shown children then hold. A check out hands the new
 * mob id to the metadata library that writes the clip's metadata into the copied binary.
 */
public class AvDuplicateCommand implements Command<Node>
{
	public static AvDuplicateCommand create()
	{
		return new AvDuplicateCommand();
	}

	private AvDuplicateCommand()
	{
	}

	public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		// The node's parent must be a FolderNode, or the cast throws.
		FolderNode folder = (FolderNode) node.getParent();
		DbNode master = AvUtil.resolveNode(node);
		GetMasterMobInfoBulkCommand get = GetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoGet(folder, master.getName())));
		AnonymousPropertyList anonymous = new AnonymousPropertyList();
		// Both handles with all ids, so every locator and restriction of the original comes back.
		anonymous.putKey(AnonymousPropertyKey.HANDLE_0);
		anonymous.putKey(AnonymousPropertyKey.HANDLE_1);
		get.setAnonymousProperties(anonymous);
		// Dependencies are fetched so the copy can be given the same ones.
		get.setDoGetDependencies(true);
		// The original must be found under the master's name; its info is used without a null
		// check below.
		MasterMobInfoResultGet original = get.executeGetMasterMobInfoBulk(handler, folder).getMasterMobInfos().get(master.getName());

		// The new random mob id becomes the name of the copy.
		String mobId = JXDKUtilities.randomUMID().toString();
		// The copy is made in the master's parent, which must be a DbNode.
		master.runCommand(handler, "Copy", new ParamList().set("ParentHandle", ((DbNode) master.getParent()).getHandle()).set("Name", mobId));

		// No MIME type is set for the copy.
		MasterMobInfoSet info = new MasterMobInfoSet(folder, mobId, null);
		List<FileMobInfoSet> fileMobs = new ArrayList<FileMobInfoSet>();
		for (String fileMob : original.getFileMobs())
			fileMobs.add(new FileMobInfoSet(fileMob, new PropertyList()));
		info.setFileMobInfoUpdateList(fileMobs);
		info.setDependencyUpdateIds(original.getAbstractForwardDependencyMobs());
		info.addAnonymousPropertyUpdateList(original.getAnonymousProps());
		DbNode link = SetMasterMobInfoBulkCommand.create(Collections.singletonList(info)).executeSetMasterMobInfoBulk(handler, folder)
			.getResults().get(mobId).getReturnNode();
		// The children are refreshed so the folder shows the new link.
		folder.children().update();
		return link;
	}
}
