/*
 * Logs out a project and drops its stored authentication. An additional filter limits the nodes
 * acted on to project nodes. The enable checker accepts a connected project, or a folder whose
 * project is connected, and re-checks on update events. Each run passes the current pre/post
 * processor to a PrePostAsynchronousExecutor. That executor, while holding the project's lock,
 * fires a logout view event on the event thread and waits for it, then logs the project out.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.Callable;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.LogoutProjectEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class LogoutProjectAction extends AbstractNodeAction {

    protected static final String ICON_RESOURCE = "images/icon_logout.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_logout_large.png";
    
    /**
     * Optional pre/post processor. It is read when each executor is created, so a change takes
     * effect on the next run.
     */
    private PrePostNodeActionExecuter prePostExecutor;
    


    public LogoutProjectAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(false);

        ClassNodeFilter filter = new ClassNodeFilter();
        // Only ProjectNode instances pass this extra filter.
        filter.accept(ProjectNode.class);
        setAdditionalNodeFilter(filter);
    }
    
    public PrePostNodeActionExecuter getPrePostExecutor() { return prePostExecutor; }
    public void setPrePostExecutor(PrePostNodeActionExecuter prePostProcesser) { this.prePostExecutor = prePostProcesser; }
    
    protected ActionEnableChecker createEnableChecker() {
        return new LogoutEnableChecker();
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new LogoutProjectActionExecutor(getPrePostExecutor(), actionEvent);
    }

    private class LogoutProjectActionExecutor extends PrePostAsynchronousExecutor {
        public LogoutProjectActionExecutor(PrePostNodeActionExecuter prePostProcesser, ActionEvent actionEvent) {
            super(prePostProcesser, actionEvent);
            setTransactionsEnabled(false);
        }

        protected boolean showDialog(Component parentComponent, Object preparedValue) {
            return true;
        }

        protected void performAction(Node node, final ResponseHandler responseHandler) throws CommandFailedException {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            // Locking the project keeps the event, the logout and the clearing of authentication
            // together against other code that locks the same project.
            synchronized (project) {
                // Listeners are told before the project logs out, while it is still connected; view
                // events are fired on the event thread.
                final LogoutProjectEvent event = new LogoutProjectEvent(this,project);
                try {
                    // Runs the call directly when already on the event thread, and otherwise waits
                    // for it there.
                    SwingTask.invokeAndWaitIfNeeded(new Callable<Boolean>() {
                        public Boolean call() {
                            return ViewEventModel.fireLogoutProjectEvent(event);
                        }
                    });
                } catch (InvocationTargetException ex) {
                    // A listener failure becomes a CommandFailedException and an interrupt becomes
                    // an InterruptedCommandException. In both cases the project is not logged out.
                    throw new CommandFailedException(ex.getTargetException());
                } catch (InterruptedException ex) {
                    throw new InterruptedCommandException(ex);
                }
                project.logout();
                
                // Clears the stored authentication once the project is logged out.
                project.setAuthentification(null);
            }
        }
    }


    /**
     * Enablecheker for this Action. The Action is enabled if and only if:
     * <li> The node is a Project node or a Folder node
     * <li> The project of the node is connected.
     */
    private static class LogoutEnableChecker extends AbstractActionEnableChecker {
        LogoutEnableChecker() {
            super(false);
            setHandleUpdateEvents(true); // for connection status check
        }

        public boolean acceptNode(Node node) throws CommandFailedException {
            if ( node instanceof ProjectNode ) {
                ProjectNode project = (ProjectNode)node;
                return project.isConnected();
            }
            if ( node instanceof FolderNode ) {
                // A folder is judged by the connection state of the project that contains it.
                ProjectNode project = JXDKUtilities.getProjectNode(node);
                return project.isConnected();
            }
            return false;
        }

        public Collection getKeys() {
            return Prefetchable.NO_KEYS_NEEDED;
        }
    }
}
