/*
 * Saves the current search model as a stored search on a project, either as a new entry or over an
 * existing one chosen in SaveSearchDialog. createAsynchronousExecutor builds an executor whose
 * working node is the project. Its showDialog copies the dialog's option code, name, description,
 * selected node and public flag into executor fields. performAction then reads those fields, so it
 * depends on the dialog having run first. performAction handles only the Save as new and Save
 * options; any other code throws AssertionError.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.command.appdata.searches.SetSearchCommand;
import net.lorrerel.GUI.util.command.appdata.searches.ToggleSearchCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.appdata.AppDataAttribute;

public class SaveSearchAction extends AbstractNodeAction {

    private final ProjectNode project;

    private final SearchModel model;

    private final boolean isAdmin;

    private final FolderNode searchRoot;

    /**
     * Project and model are required; searchRoot may be null, in which case the model's existing
     * root is left unchanged.
     */
    public SaveSearchAction(SearchModel model, FolderNode searchRoot, ProjectNode project, boolean isAdmin) {
	if (project == null) {
	    throw new NullPointerException("project");
	}
	if (model == null) {
	    throw new NullPointerException("model");
	}
	this.searchRoot = searchRoot;
	this.project = project;
	this.model = model;
	this.isAdmin = isAdmin;
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
	AsynchronousExecutor execut = new SaveSearchActionExecutor(event);
	// performAction casts its node to ProjectNode, so the working node has to be the project.
	execut.setWorkingNodes(Collections.singletonList(project));
	return execut;
    }

    private class SaveSearchActionExecutor extends AsynchronousExecutor {
	// Gui Components referenced
	private SaveSearchDialog dialog;

	// result from gui
	private int result = -1;

	// result from gui
	private volatile DbNode searchNode;

	// result from gui
	private volatile String description;

	// result from gui
	private volatile String searchName;

	/**
	 * Whether the search is stored as public, taken from the dialog's checkbox.
	 */
	boolean publicResource = false;

	public SaveSearchActionExecutor(ActionEvent event) {
	    super(event);
	}

	/**
	 * Name and root are written into the model before either branch serializes it with toXML, so
	 * the stored content carries them.
	 */
	protected void performAction(Node node, ResponseHandler responseHandler)
		throws CommandFailedException, OperationVetoException {
	    ProjectNode project = (ProjectNode) node;
	    model.setDisplayName(searchName);

	    if (SaveSearchAction.this.searchRoot != null) {
		model.setSearchRoot(SaveSearchAction.this.searchRoot);
	    }
	    if (result == SaveSearchDialog.SAVE_AS_OPTION) {
		SetSearchCommand cmd = SetSearchCommand.create();
		// Force-create makes this a new stored search, even when one with the same name is
		// selected in the list.
		cmd.setForceCreate(true);
		cmd.setDisplayName(searchName);
		cmd.setPublic(publicResource);
		cmd.setDescription(description);
		cmd.setContent(SearchUtilities.toXML(model));
		cmd.execute(responseHandler, project);

	    } else if (result == SaveSearchDialog.SAVE_OPTION) {
		// The Save button is enabled only while a list row is selected, so this branch expects the
		// dialog to have returned a node.
		if (searchNode == null) {
		    throw new AssertionError("Search node is null");
		}
		// The public flag is applied through a command, while name, description and content are
		// set directly as attributes on the existing node.
		ToggleSearchCommand cmd = ToggleSearchCommand.create();
		cmd.setPublic(publicResource);
		cmd.execute(responseHandler, searchNode);
		AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.set(searchNode, searchName);
		AppDataAttribute.DESCRIPTION_ATTRIBUTE.set(searchNode, description);
		AppDataAttribute.SEARCH_CONTENT_ATTRIBUTE.set(searchNode, SearchUtilities.toXML(model));
	    } else {
		throw new AssertionError("Not supported option: " + result);
	    }
	}

	/**
	 * The description starts empty and the public box unchecked on every showing; only admins can
	 * change the box. searchNode holds the previous selection, which is null the first time, so
	 * the list preselects it.
	 */
	protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
	    // Prepare dialog
	    String description = ""; //$NON-NLS-1$
	    boolean isPublic = false;
	    setWorkingNodes(Collections.singletonList(project));
	    Frame owner = getParentFrame();
	    dialog = new SaveSearchDialog(owner, project, searchNode);
	    dialog.setSearchName(model.getDisplayName());
	    dialog.setDescription(description);
	    dialog.setPublicResourceSelected(isPublic);
	    dialog.setPublicResourceEnabled(isAdmin);

	    dialog.pack();
	    dialog.setLocationRelativeTo(owner);
	    result = dialog.showDialog();

	    this.description = dialog.getDescription();
	    searchName = dialog.getSearchName();
	    searchNode = dialog.getSearchNode();
	    publicResource = dialog.isPublicResourceSelected();
	    // Returns false only for Cancel; closing the window also yields CANCEL_OPTION.
	    return result != SaveSearchDialog.CANCEL_OPTION;
	}
    }
}
