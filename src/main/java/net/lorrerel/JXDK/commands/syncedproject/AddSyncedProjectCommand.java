/*
 * Creates a new synced project folder under the project's synced project root. Unlike the
 * AbstractCommand based commands, it carries its own parameters as a CreateParam and implements
 * execute directly. execute resolves the project, checks capability and finds the root folder by
 * the name SyncedProjectUtilities gives. An AddSyncedProjectVisitor, built through
 * CommandVisitorAccessor with this command as input, then walks that folder, and its new synced
 * project is returned.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.visitors.AddSyncedProjectVisitor;

public class AddSyncedProjectCommand extends CreateParam implements
	Command<FolderNode> {
	
	public static final String DEFAULT_MIMETYPE = "folder"; //$NON-NLS-1$
	
	private String guid = null;
	private PropertyMap settings = null;
	/**
	 * Starts as an empty immutable map, so getProperties never returns null.
	 */
	private Map<PropertyKey, Object> props = Collections.emptyMap();
	
	protected AddSyncedProjectCommand () {
		// Empty
	}

	/**
	 * Both factory methods set the mime type to DEFAULT_MIMETYPE.
	 */
	public static AddSyncedProjectCommand create (String guid, String name, PropertyMap settings ) {
			
		AddSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(AddSyncedProjectCommand.class);
		cmd.setMimeType(DEFAULT_MIMETYPE);
		cmd.setGuid(guid);
		cmd.setName(name);
		cmd.setSettings(settings);
		return cmd;
	}
	
	public static AddSyncedProjectCommand create() {
		AddSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(AddSyncedProjectCommand.class);
		cmd.setMimeType(DEFAULT_MIMETYPE);
		return cmd;
	}
	
	public Map<PropertyKey,Object> getProperties() {
		return this.props;
	}

	public void setProperties(Map<PropertyKey,?> props) {
		if (props == null) {
			throw new IllegalArgumentException("props"); //$NON-NLS-1$
		}
		// Stores an unmodifiable view, so callers cannot change props through getProperties,
		// though later changes to the passed map still show through.
		this.props = Collections.unmodifiableMap(props);
	}
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public PropertyMap getSettings() {
		return settings;
	}

	public void setSettings(PropertyMap settings) {
		this.settings = settings;
	}

	@Override
	public FolderNode execute(final ResponseHandler handler, final Node node)
			throws CommandFailedException, OperationVetoException {
		ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
		SyncedProjectUtilities.checkCapability (projectNode, AddSyncedProjectCommand.class);
		final Node rootSyncedProjectFolder = JXDKUtilities.findNode(projectNode,
				SyncedProjectUtilities.getNameOfSyncedProjectRoot(projectNode));
		// If no node with the root's name exists, nothing is created.
		if (rootSyncedProjectFolder == null) {
			throw new CommandFailedException("root folder for SyncedProject not found");
		}
		final AddSyncedProjectVisitor visitor = CommandVisitorAccessor.instance().createAddSyncedProjectVisitor(handler, this);
		rootSyncedProjectFolder.accept(visitor);
		// The visitor holds the outcome, so the result is read only after accept has returned.
		return visitor.getNewSyncedProject();
	}
}
