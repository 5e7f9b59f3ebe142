/*
 * Removes projects from their workspace. The enable checker is built on a class filter that
 * accepts ProjectNode. Each node is first compared with the default project; for that one a
 * localized notice is shown on the Swing thread and the node is vetoed with
 * SingleOperationVetoException. Any other project is logged out and has its authentication cleared
 * under a lock on the project, then is removed from its parent workspace. The executor extends
 * PrePostAsynchronousExecutor and is given the hook held by the action, which stays null until
 * setPrePostExecutor is called.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Log;

/**
 * Action to remove a project from the current workspace.
 */
public class RemoveProjectAction extends AbstractNodeAction {

    /** Icon resource (overwrites action framework default) */
    private static final String ICON_RESOURCE = "images/icon_remove_project.png";

    /** Large icon resource (overwrites action framework default) */
    private static final String LARGE_ICON_RESOURCE = "images/icon_remove_project_large.png";

 /** the policy hook. */
    private PrePostNodeActionExecuter prePostExecutor;
    /**
     * Rejects the base Node class and accepts ProjectNode; the checker is built over this filter
     * with true as its flag.
     */
    protected ActionEnableChecker createEnableChecker() {
        ClassNodeFilter classFilter = new ClassNodeFilter();
        classFilter.reject(Node.class);
        classFilter.accept(ProjectNode.class);
        return new NodeFilterEnableChecker(classFilter, true);
    }

    public RemoveProjectAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    }
  protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.actions.RemoveProjectAction.Name";
    }

    protected String getMnemonicLocalizationKey() {
        return "net.lorrerel.GUI.actions.RemoveProjectAction.Mnemonic";
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new RemoveProjectActionExecutor(actionEvent);
    }
 public PrePostNodeActionExecuter getPrePostExecutor() {
        return prePostExecutor;
    }

    /**
     * The hook is read when each executor is constructed, so a new value takes effect on the next
     * run, not on one already started.
     */
    public void setPrePostExecutor(PrePostNodeActionExecuter prePostExecutor) {
        this.prePostExecutor = prePostExecutor;
    }

    protected class RemoveProjectActionExecutor extends PrePostAsynchronousExecutor {

        public RemoveProjectActionExecutor(ActionEvent actionEvent) {
            // The hook is captured here; later calls to setPrePostExecutor do not affect this
            // executor.
            super(RemoveProjectAction.this.getPrePostExecutor(), actionEvent);
            setTransactionsEnabled(false);
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException
        {
                // Throws for the default project before any logout, so that project keeps its
                // session.
                checkProject(node);

                WorkspaceNode workspace = (WorkspaceNode) node.getParent();
                ProjectNode project = (ProjectNode) node;

                // Logout and clearing the credentials happen together under the project's monitor,
                // so code that synchronizes on the same project sees either both or neither.
                synchronized (project) {
                    project.logout();
                    project.setAuthentification(null);
                }
                // A project with no parent is still logged out but is not removed from any
                // workspace.
                if (workspace != null) {
                    workspace.removeProject(project);
                }


        }

        /**
         * Only the default project is refused; any other node passes without a message.
         */
        private void checkProject(Node node) throws OperationVetoException {
            if (node == AvUtil.getDefaultProject()) {
                try {
                    // invokeAndWait blocks this worker until the user dismisses the notice, so the
                    // veto comes after the message.
                    SwingTask.invokeAndWait(new Runnable() {
                        public void run() {
                            String msg = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.AvRemoveProjectAction.PrimaryProjectInfo");
                            JOptionPane.showMessageDialog(getParentFrame(), msg);
                        }
                    });
                } catch (InterruptedException ex) {
                    // If interrupted while waiting, the node is vetoed with a general
                    // OperationVetoException instead of the single one.
                    throw new OperationVetoException();
                } catch (InvocationTargetException ex) {
                    // A failure inside the dialog task is logged and shown to the user, and the
                    // node is still vetoed.
                    Log.write(ex);
                    ShowMessageDialogInvoker.handleException(getParentFrame(), ex);
                    throw new OperationVetoException();
                }
                // Reached only after the notice was shown without error.
                throw new SingleOperationVetoException();
            }
        }
        /**
         * No confirmation dialog: returning true lets the removal go ahead directly.
         */
        protected boolean showDialog (Component parent, Object prepareResult){
            return true;
        }

    }
}
