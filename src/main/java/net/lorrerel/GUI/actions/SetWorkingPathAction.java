/*
 * Lets the user choose the working directory of one selected version-control folder node and
 * applies it. Nodes pass the enable checker if they are VersionControlFolderNodes that are not
 * saved searches. The executor's showDialog first runs a Job that reads the current working
 * directory, whether it is inherited, the inherited path and the workspace's other working paths,
 * and loads them into the dialog. It then shows the dialog and stores the chosen path and
 * inheritance flag in fields. performAction reads those fields, so showDialog must run first.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import net.lorrerel.GUI.dialogs.commands.SetWorkingPathDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SandboxManager;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.GetWorkingDirectoryCommand;
import net.lorrerel.JXDK.commands.SetWorkingDirectoryCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Set working path for the selected node.
 * 
 * 
 * 
 */
public class SetWorkingPathAction extends AbstractNodeAction {
  private static final long serialVersionUID = 1L;

  private static final String ICON_RESOURCE = "images/icon_setworkingpath.png";

  protected static final String LARGE_ICON_RESOURCE = "images/icon_setworkingpath_large.png";

  /**
   * Constructor
   */
  public SetWorkingPathAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    setShowsDialog(true);
  }

  /**
   * @see net.lorrerel.GUI.actions.AbstractNodeAction#createEnableChecker()
   */
  protected ActionEnableChecker createEnableChecker() {
    NodeFilter filter = new ClassNodeFilter(VersionControlFolderNode.class);
    // Saved search nodes are excluded.
    filter = Filters.and(filter, Filters
        .not(SearchUtilities.SEARCH_NODE_FILTER));
    return new NodeFilterEnableChecker(filter, false);
  }

  protected AsynchronousExecutor createAsynchronousExecutor(
      ActionEvent actionEvent) {
    return new SetWorkingPathActionExecutor(actionEvent);
  }

  /**
   * Holds the dialog's result in fields between showDialog and performAction.
   */
  private class SetWorkingPathActionExecutor extends AsynchronousExecutor {
    /**
     * Left null when a non-project node inherits its path, and in that case null is what is passed
     * to SetWorkingDirectoryCommand.create.
     */
    private PlatformFile workingDir;

    /**
     * Only applied to ProjectNodes in performAction.
     */
    private boolean isInherited;

    /**
     * Constructor
     */
    public SetWorkingPathActionExecutor(ActionEvent actionEvent) {
      super(actionEvent);
    }

    protected boolean showDialog(final Component parentComponent,
        Object preparedValue) throws CommandFailedException,
        OperationVetoException {

      /*
       * The working directory and inheritance state chosen in the dialog are
       * stored in instance variables so performAction can use them.
       */

      List nodes = getWorkingNodes();

      // Only the first node is ever read, so this executor handles a selection of exactly one
      // node.
      assert nodes.size() == 1;

      // Cleared here so that only the job or the dialog decides the value.
      isInherited = false;
      final VersionControlFolderNode node = (VersionControlFolderNode)nodes
          .get(0);
      final SetWorkingPathDialog dialog = new SetWorkingPathDialog(
          SetWorkingPathAction.this);

      // The dialog data is gathered in a job; failures are passed back
      // through the cause of jobException.
      final Exception jobException = new Exception();

      // The Job does the queries and fills the dialog, and writes workingDir and isInherited. It
      // is joined right after being started, so showDialog blocks until it ends.
      final Job job = new Job() {
        public void run() {
          try {
            File sandboxDirectory = null;

            ProjectNode project;
            File inheritedWorkingDirectory;

            if (node instanceof ProjectNode) {
              project = (ProjectNode)node;

              workingDir = getWorkingDirectory(project);
              isInherited = project.isWorkingDirectoryInherited();

              // For an inherited project, the current working directory is itself the inherited
              // path.
              if (isInherited) {
                inheritedWorkingDirectory = workingDir.toFile();
              } else {
                // We need to initialize the inherited path here. If the path is
                // now already inherited, the inherited path will be displayed
                // in the dialog.
                inheritedWorkingDirectory = project.getDefaultWorkingDirectory();
              }

              // The sandbox directory is set only for projects; for other nodes it stays null in
              // setPaths.
              sandboxDirectory = SandboxManager.getInstance()
                  .getDefaultSandboxDirectory();
            } else {
              // The project is still needed below to look up the workspace's other working paths.
              project = JXDKUtilities.getProjectNode(node);

              workingDir = getWorkingDirectory(node);

              VersionControlFolderNode parentNode = (VersionControlFolderNode)node
                  .getParent();
              // A child folder inherits its parent's local folder plus its own name; for example,
              // a parent at /work/proj and a node "src" give /work/proj/src.
              inheritedWorkingDirectory = new File(parentNode.getLocalFile()
                  .toFile(), node.getName());

              // A null result means no path of its own has been set, so the node counts as
              // inherited and its local file is shown instead.
              if (workingDir == null) {
                isInherited = true;
                try {
                  workingDir = node.getLocalFile();
                } catch (Exception ex) {
                  workingDir = null;
                }
              }
            }

            WorkspaceNode workspaceNode = (WorkspaceNode)project.getParent();
            List otherWorkingDirs = workspaceNode
                .getOtherWorkingPaths(project);

            dialog.setInheritedSelected(isInherited);
            dialog.setPaths(workingDir.getAbsolutePath(), sandboxDirectory,
                inheritedWorkingDirectory, otherWorkingDirs);
          } catch (CommandFailedException e) {
            // The failure is stored as the carrier's cause so that the waiting thread can rethrow
            // it after join.
            jobException.initCause(e);
          } catch (OperationVetoException e) {
            jobException.initCause(e);
          }
        }
      };

      job.start();

      try {
        job.join();
      } catch (InterruptedException e) {
        throw new CommandFailedException(e);
      }

      // Job failures are rethrown here before the dialog opens.
      if (jobException.getCause() != null) {
        throw new CommandFailedException(jobException.getCause());
      }

      boolean ok = false;
      ok = dialog.showDialog(parentComponent) == SetWorkingPathDialog.OK_OPTION;
      if (ok) {
        // Update inherited and path.
        if (dialog.isInheritSelected()) {
          // Reset the inheritance. Non-project nodes get a null path.
          isInherited = true;
          // A project keeps the dialog's path even when it inherits, so the command receives that
          // path together with the flag.
          if (node instanceof ProjectNode)
            workingDir = PlatformManager.fileFromLocalPath(dialog.getWorkingPath());
          else
            workingDir = null;
        } else {
          // Otherwise set inheritance false and set the working path.
          isInherited = false;
          workingDir = PlatformManager.fileFromLocalPath(dialog.getWorkingPath());
        }

      }
      // On cancel this returns false, and the fields keep the values the job read.
      return ok;
    }

    /**
     * Uses a fresh ResponseHandler, so the query's responses are kept apart from those of the
     * action.
     */
    private PlatformFile getWorkingDirectory(Node node)
        throws CommandFailedException, OperationVetoException {
      GetWorkingDirectoryCommand command = GetWorkingDirectoryCommand.create();
      return command.executeGetWorkingDirectory(new ResponseHandler(), node);
    }

    protected void performAction(Node node, ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {
      SetWorkingDirectoryCommand command = SetWorkingDirectoryCommand
          .create(workingDir);
      command.executeSetWorkingDirectory(responseHandler, node);
      // The directory is set first; the inheritance flag is recorded only for projects.
      if (node instanceof ProjectNode)
        ((ProjectNode)node).setWorkingDirectoryInherited(isInherited);
    }
  }
}
