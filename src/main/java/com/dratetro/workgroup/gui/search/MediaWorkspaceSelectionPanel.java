package com.dratetro.workgroup.gui.search;

import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.command.FindMediaCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * The <code>MediaWorkspaceSelectionPanel</code> lists all available media
 * workspace entries.
 */
public class MediaWorkspaceSelectionPanel extends SelectionPanel {
    /**
     * The prefix of the localization keys which are used by the selection panel.
     */
    private static final String LOCALIZATION_PREFIX = MediaWorkspaceSelectionPanel.class.getName();

    /**
     * The caption of a non selected item.
     */
    public static final String NO_WORKSPACE = GuiLocalization.getInstance().getString(
            LOCALIZATION_PREFIX + ".NoWorkspace");

    /**
     * The project node to query.
     */
    private final ProjectNode project;

    /**
     * Creates a <code>MediaWorkspaceSelectionPanel</code> which lists all
     * available workspace entries.
     *
     * @param project
     *            the project node to use.
     *
     * @throws NullPointerException
     *             if project is <code>null</code>.
     */
    public MediaWorkspaceSelectionPanel(ProjectNode project) {
        super(NO_WORKSPACE);
        if (project == null)
            throw new NullPointerException("project");
        this.project = project;
    }

    /**
     * Returns a list with the abbreviations of the available workspaces.
     *
     * @return a list with the abbreviations.
     *
     * @throws CommandFailedException
     *             if command was not executed successfully.
     */
    @Override
    protected List<String> allStrings() throws CommandFailedException {
        return getWorkspaces(project);
    }

    /**
     * Retrieves the abbreviations of available workspace from the given project
     * root node.
     *
     * @param project
     *            the project root node.
     * @return the workspace's abbreviations as a list of strings.
     * @throws NullPointerException
     *             if the specified project is null.
     * @throws AssertionError
     *             if the operation was vetoed.
     * @throws CommandFailedException
     *             if and only if one of the server commands issued by this
     *             implementation failed.
     */
    private List<String> getWorkspaces(ProjectNode project) throws CommandFailedException {
        try {
            FindMediaCommand cmd = FindMediaCommand.createGetWorkspacesAndUsers();
            // Uses the same workspaces-and-users command as the user panel, but takes only the
            // workspaces.
            return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project).workspaces();
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }
}
