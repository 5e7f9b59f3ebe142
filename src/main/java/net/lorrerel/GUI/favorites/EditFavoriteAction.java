/*
 * Edits a favorite's display name and, for admins, whether it is public. actionPerformed takes the
 * first selected node and starts a CreateShortCutDialogJob. That job's construct() loads the
 * current name, the admin status and the public flag into fields. finished() shows a
 * FavoriteDialog filled from those fields, so construct must run first. On OK, an inner Job writes
 * back only what may change and then fires a node-updated event. EditFavoriteNodeFilter enables
 * the action only for favorites the current user owns or administers.
 */
package net.lorrerel.GUI.favorites;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

class EditFavoriteAction extends AbstractNodeSelectionAction {

    public EditFavoriteAction(NodeSelectionModel selectionModel) {
        super(selectionModel);
    }

    public void actionPerformed(ActionEvent e) {
        Frame parent = getParentFrame(e);
        // Only the first selected node is edited. The cast relies on the enable filter, which
        // accepts only FavoriteNode.
        FavoriteNode favoriteNode = (FavoriteNode)getSelectedNodes().get(0);

        // The response handler is built for the same parent frame the dialog is shown over.
        new CreateShortCutDialogJob(favoriteNode, parent, createResponseHandler(parent)).start();
    }

    protected ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new EditFavoriteNodeFilter(), false);
    }

    private static class EditFavoriteNodeFilter implements NodeFilter {

        public boolean accept (Node node) throws CommandFailedException {
            if (node instanceof FavoriteNode) {
                FavoriteNode favorite = (FavoriteNode)node;

                // Broken favorites are never editable, since no owner or project can be read from
                // them.
                if (!favorite.isBroken()) {
                    DbNode dbNode = favorite.getFavorite();

                    // Here the admin check uses getFavorite(), while the job's check uses
                    // getTarget().
                    boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(dbNode);

                    ProjectNode project = JXDKUtilities.getProjectNode(dbNode);
                    if (project == null) {
                        // A favorite whose node has no project is treated as an impossible state,
                        // not as a filter rejection.
                        throw new AssertionError("No project");
                    }

                    // Owners are matched by comparing the current user's name with the node's
                    // owner name using equals.
                    if (isAdmin || project.getCurrentUser().getName().equals(dbNode.getOwnerName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        public Collection getKeys () {
            // The filter declares no prefetch keys.
            return Prefetchable.NO_KEYS_NEEDED;
        }
    }

    private class CreateShortCutDialogJob extends AvidSwingWorker {
        /**
         * Holds the name loaded in construct(), so finished() can tell whether the user renamed
         * the favorite.
         */
        private String name;
        private boolean isAdmin;
        /**
         * Loaded in construct(), then overwritten with the dialog's checkbox state, which the Job
         * later reads.
         */
        private boolean isPublicSelected = false;
        private final FavoriteNode node;
        private final Component parent;
        private final ResponseHandler handler;

        /**
         * Constructs an instance of CreateShortCutDialogJob class.
         *
         * @param favoriteNode  Target Favorite to edit
         * @param parentFrame   Parent Frame for the Dialog.
         * @param responseHandler Response handler to use for executing the command
         */
        public CreateShortCutDialogJob(FavoriteNode favoriteNode, Component parentFrame, ResponseHandler responseHandler) {
            this.node = favoriteNode;
            this.parent = parentFrame;
            this.handler = responseHandler;
        }

        /** Implementation of AvidSwingWorker.construct()*/
        public Object construct() throws Exception {
            name = node.getDisplayName();
            // Decides both whether the public checkbox is enabled and whether the Job may change
            // the public flag.
            isAdmin = JXDKUtilities.isCurrentUserAdmin(node.getTarget());
            isPublicSelected = node.isPublicResource();

            // The return value only marks completion; results travel through the fields.
            return Boolean.TRUE;
        }

        /** Implementation of AvidSwingWorker.finished()*/
        public void finished() {
            FavoriteDialog dialog = new FavoriteDialog();
            dialog.setDisplayName(name);
            // A non-admin gets a disabled, cleared checkbox.
            dialog.setIsAdmin(isAdmin);
            // Runs after setIsAdmin, so for a non-admin a public favorite still shows checked, but
            // the box cannot be changed.
            dialog.setPublicResourceSelected(isPublicSelected);
            dialog.setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.favorites.EditFavoriteAction.EditDialog.Title"));

            int retVal = dialog.showDialog(parent);
            // Read back even on cancel, but only used when OK was chosen.
            isPublicSelected = dialog.isPublicResourceSelected();
            // Final so the anonymous Job can capture it. The text is not trimmed, so " Reports"
            // against "Reports" counts as a rename.
            final String displayName = dialog.getDisplayName();

            if (retVal == JOptionPane.OK_OPTION) {
                Job job = new Job() {
                    public void run() {
                        try {
                            try {
                                // Only admins change the public flag, because a non-admin's
                                // checkbox could not be edited.
                                if (isAdmin) {
                                    FavoriteUtilities.setPublicFavoriteNode(node.getFavorite(), isPublicSelected, handler);
                                }

                                // The name is written only when it differs from the loaded one,
                                // which avoids a needless attribute write.
                                if (!displayName.equals(name)) {
                                    AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.set(node.getFavorite(), displayName);
                                }
                            } catch (OperationVetoException ove) {
                                // ignore it
                            }

                            // Fires even after a veto, because the inner catch swallows
                            // OperationVetoException. A CommandFailedException skips it.
                            NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 15);
                        } catch (CommandFailedException e) {
                            // Failures are logged and shown to the user instead of being rethrown
                            // from the Job.
                            Log.write(e);
                            ShowMessageDialogInvoker.handleException(getParentFrame(), e);
                        }
                    }
                };

                // Cancelling the dialog starts no Job, so nothing is written and no event is
                // fired.
                job.start();
            }
        }
    }
}
