package com.dratetro.workgroup.gui.search;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.command.FindMediaCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * The <code>MediaUserSelectionPanel</code> lists all available media user
 * entries. It can be set, that the current user entry will be automatically
 * selected.
 */
public class MediaUserSelectionPanel extends SelectionPanel {
    /**
     * The prefix of the localization keys which are used by the selection panel.
     */
    private static final String LOCALIZATION_PREFIX = MediaUserSelectionPanel.class.getName();

    /**
     * The caption of a non selected item.
     */
    public static final String NO_USER = GuiLocalization.getInstance().getString(
            LOCALIZATION_PREFIX + ".NoUser");

    /**
     * Indicates, that the current logged in user will be selected.
     */
    private final boolean selectCurrentUser;

    /**
     * The project node to query.
     */
    private final ProjectNode project;

    public MediaUserSelectionPanel(ProjectNode project, boolean selectCurrentUser) {
        super(NO_USER);
        if (project == null)
            throw new NullPointerException("project");
        this.selectCurrentUser = selectCurrentUser;
        this.project = project;

        if (selectCurrentUser) {
            setEnabled(false);
            // Disables the panel while the worker looks up the current user. Nothing shown here
            // enables it again.
            setEnabled(false);
            // Fetches the user name off the event thread; finished() then applies it as the
            // selection.
            new SelectCurrentUserWorker().start();
        }
    }

    /**
     * @return <i>true</i> if the current user will automatically selected.
     */
    public boolean isSelectCurrentUser() {
        return selectCurrentUser;
    }

    /**
     * Returns a list with the full names of all available users. If the
     * property {@link #selectCurrentUser} is set to <i>true</i> the list
     * contains only the current user
     *
     * @return a list with the full names.
     *
     * @throws CommandFailedException
     *             if command was not executed successfully.
     */
    @Override
    protected List<String> allStrings() throws CommandFailedException {
        ProjectNode project = this.project;
        // In current-user mode the list holds only the logged-in user, not every user known to the
        // server.
        return selectCurrentUser ? getCurrentUserFullName(project) : getFullNames(project);
    }

    /**
     * Retrieves the full names from the given project root node.
     *
     * @param project
     *            the project root node.
     * @return the user's full names as a list of strings.
     * @throws NullPointerException
     *             if the specified project is null.
     * @throws AssertionError
     *             if the operation was vetoed.
     * @throws CommandFailedException
     *             if and only if one of the server commands issued by this
     *             implementation failed.
     */
    private List<String> getFullNames(ProjectNode project) throws CommandFailedException {
        try {
            FindMediaCommand cmd = FindMediaCommand.createGetWorkspacesAndUsers();
            // The command returns both workspaces and users; only the users are taken here.
            return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project).users();
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the full name of the logged in user as a list.
     *
     * @param project
     *            the project root directory.
     *
     * @return list with full name.
     *
     * @throws NullPointerException
     *             if project is null.
     * @throws CommandFailedException
     *             if the current user could not be retrieved.
     */
    private List<String> getCurrentUserFullName(ProjectNode project) throws CommandFailedException {
        // Always a one-element list.
        return Collections.singletonList(project.getCurrentUser().getName());
    }

    /**
     * The <code>SelectCurrentUserWorker</code> is responsible to get the list
     * of same user as the current one.
     */
    private final class SelectCurrentUserWorker extends AvidSwingWorker<List<String>> {
        /**
         * The background task.
         */
        @Override
        public List<String> construct() throws Exception {
            return getCurrentUserFullName(project);
        }

        /**
         * This Listener is called when the construct Method is done.
         */
        @Override
        public void finished() {
            // The raw cast passes the worker's List<String> result to setSelection.
            setSelection((Collection) get());
        }
    }
}
