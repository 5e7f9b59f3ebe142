/*
 * Removes a synced project by moving its folder into the common trash. Values come from create or
 * the setters. The visitor's visitProject checks capability and looks the synced project up by
 * GUID and path. It moves the folder to the trash, or fails when none is found.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

public class DeleteSyncedProjectCommand extends AbstractCommand<Void> {
		
	private String guid;
	private String path;
	private Long modDate;
	
	public static DeleteSyncedProjectCommand create(String guid, String path, Long modDate) {
		DeleteSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(DeleteSyncedProjectCommand.class);
		cmd.setGuid(guid);
		cmd.setPath(path);
		cmd.setModDate(modDate);
		return cmd;
	}
	
	public static DeleteSyncedProjectCommand create() {
		return CommandFactory.getInstance().createParam(DeleteSyncedProjectCommand.class);
	}
	
	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public Long getModDate() {
		return modDate;
	}
	
	public void setModDate(Long modDate) {
		this.modDate = modDate;
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {

			@Override
			public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
				SyncedProjectUtilities.checkCapability(projectNode, DeleteSyncedProjectCommand.class);
				final FolderNode syncedProject = SyncedProjectUtilities.getSyncedProject(projectNode, guid, path, getHandler());
				if (syncedProject != null){
					// The folder is moved into the common trash rather than deleted outright.
					SyncedProjectUtilities.moveToCommonTrash(projectNode, syncedProject, getHandler());
				} else {
					// A failed lookup is reported as CommandFailedException naming the GUID.
					throw new CommandFailedException("Synced Project with guid '" + guid + "' not found");
				}
			}
		};
	}
}
