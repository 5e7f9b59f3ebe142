/*
 * Adds a maintenance-screen entry that checks a project's links and can optionally fix broken
 * ones. The menu item supplies its identifier, icon and localized texts, and hands each
 * maintenance screen a new TaskController. The controller builds an options panel with a fix-links
 * checkbox and a verbose-output checkbox, and locks or unlocks them around a run. When a run
 * starts, the controller copies both checkbox states into a TaskWorker. The worker configures a
 * VerifyLinkConsistencyCommand, runs it against the controller's project node, and logs per-event
 * and final link counts. The checkbox fields are assigned only in createTaskOptionsComponent, so
 * creating a worker and locking or unlocking the controls depend on that panel having been built
 * first.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.VerifyLinkConsistencyCommand;
import net.lorrerel.common.StringUtilities;

/**
 * Menu item for the verify link consistency task
 */
public class VerifyLinkConsistencyMenuItem extends MaintenanceTaskMenuItem {

  public VerifyLinkConsistencyMenuItem() {
    this(null);
  }

  public VerifyLinkConsistencyMenuItem(String text) {
    super(text);
  }

  public String getName() {
    // The same string is used as the worker's OPERATION_ID, but the two values are defined
    // separately.
    return "VerifyLinkConsistency";
  }


  public Icon getLargeIcon() {
    return AdminResources.getIcon("admin.ICON_PROJECT_VERIFY_LINK_CONSISTENCY");
  }


  public String getDisplayName() {
    return AdminLocalization.getInstance()
      .getString("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.MenuString");
  }


  public String getShortDescription() {
    return AdminLocalization.getInstance()
      .getString("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Description");
  }


  public MaintenanceTaskController createController(MaintenanceScreen maintenanceScreen) {
    // Each call creates a new controller, bound to the given screen and to this menu item.
    return new TaskController(maintenanceScreen, this);
  }


  /**
   * Controller specific to this task
   */
  private static class TaskController extends MaintenanceTaskController {

    /**
     * Stays null until createTaskOptionsComponent runs; every other controller method dereferences
     * it.
     */
    private JCheckBox doFixLinksCheckBox;
    private JCheckBox verboseOutputCheckBox;


    private TaskController(MaintenanceScreen maintenanceScreen, VerifyLinkConsistencyMenuItem menuMenuItem) {
      super(maintenanceScreen, menuMenuItem);
    }


    protected MaintenanceTaskWorker<?> createTaskWorker() {
      // The states are copied as primitives when the worker is created, so toggling a checkbox
      // afterwards does not change a worker that is already running.
      boolean doFixLinks = doFixLinksCheckBox.isSelected();
      boolean verboseOutput = verboseOutputCheckBox.isSelected();
      return new TaskWorker(this, doFixLinks, verboseOutput);
    }


    protected JComponent createTaskOptionsComponent() {
      JPanel panel = new JPanel();
      panel.setLayout(new VerticalFlowLayout(4));

      doFixLinksCheckBox = new JCheckBox(
        AdminLocalization.getInstance()
          .getString("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.doFixLinksCheckBox.Text"));
      doFixLinksCheckBox.setToolTipText(StringUtilities.getNonEmptyOrNull(
        AdminLocalization.getInstance()
        .getString("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.doFixLinksCheckBox.Description"))
        );
      doFixLinksCheckBox.setName(
        "admin.project.maintenance.task.VerifyLinkConsistency.dialog.fixLinksCheckBox");
      panel.add(doFixLinksCheckBox);

      verboseOutputCheckBox = new JCheckBox(
        AdminLocalization.getInstance()
          .getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Text")
        );
      verboseOutputCheckBox.setToolTipText(AdminLocalization.getInstance()
        .getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Description"));
      verboseOutputCheckBox.setName(
        "admin.project.maintenance.task.VerifyLinkConsistency.dialog.verboseOutputCheckBox");
      panel.add(verboseOutputCheckBox);
      // Verbose output starts selected, while the fix-links box keeps the JCheckBox default of
      // unselected, so a plain run only reports links.
      verboseOutputCheckBox.setSelected(true);

      return panel;
    }


    /**
     * Disables both options so they cannot be changed while a task is in progress;
     * unlockTaskSpecificControls reverses this.
     */
    protected void lockTaskSpecificControls() {
      doFixLinksCheckBox.setEnabled(false);
      verboseOutputCheckBox.setEnabled(false);
    }


    protected void unlockTaskSpecificControls() {
      doFixLinksCheckBox.setEnabled(true);
      verboseOutputCheckBox.setEnabled(true);
    }
  }


  /**
   * Worker specific to this task
   */
  private static class TaskWorker extends MaintenanceTaskWorker<Void> {

    /**
     * Tags every operation and progress event this worker fires on its response handler.
     */
    private static final String OPERATION_ID = "VerifyLinkConsistency";

    private ProjectNode projectNode;

    /**
     * The initializer is always overwritten by the constructor argument; the flag selects both the
     * command's fix mode and the wording of every log message.
     */
    private boolean doFixLinks = false;

    private TaskWorker(TaskController taskController, boolean doFixLinks, boolean verboseOutput) {
      super(taskController, verboseOutput);

      this.doFixLinks = doFixLinks;

      // The project node is captured once, when the worker is created, and is not re-read during
      // the run.
      projectNode = taskController.getProjectNode();
    }


    protected Void doConstruct() throws Exception {

      // If an OperationVetoException is thrown, the catch skips the completion and final-result
      // messages, but the end-operation event below still fires.
      try {

        VerifyLinkConsistencyCommand verifyLinkConsistencyCommand = VerifyLinkConsistencyCommand.create();

        // The same flag is echoed to the log under the checkbox's own label, so the log records
        // which mode produced the results.
        verifyLinkConsistencyCommand.setDoFix(doFixLinks);
        printOptionStatus2Log(
          AdminLocalization.getInstance()
            .getString("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.doFixLinksCheckBox.Text"),
          doFixLinks);

        verifyLinkConsistencyCommand.setResultListener(new VerifyLinkConsistencyCommand.ResultListener() {

          public void handleIntermediateResult(VerifyLinkConsistencyCommand.ResultEvent e)
            throws OperationVetoException {
            // Events that processed no links produce no log output, but the progress event below
            // still fires for every event, always with a value of 0.
            if (e.getProcessedLinkCount() > 0) {
              logBrokenLinks(e.getBrokenLinks());
              log(formatCurrentResult(e));
            }

            getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
          }

          // On cancellation, the cancelled notice is followed by the totals from the last result
          // the command reports, so partial counts still reach the log.
          public void handleOperationCanceled(VerifyLinkConsistencyCommand.Result lastResult)
            throws OperationVetoException {
            log("\n" +
                AdminLocalization.getInstance()
                  .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled",
                    new Object[0])
                );

            log(formatFinalResult(lastResult));
          }
        });

        // A fresh handler is passed to the command; UI progress is reported through
        // getResponseHandler() instead.
        ResponseHandler commandResponseHandler = new ResponseHandler();

        // start operation
        getResponseHandler().fireOperationEvent(null, OPERATION_ID, 1, null, 1);

        // Display some info...
        log(
          AdminLocalization.getInstance()
            .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing", new Object[0])
          );

        // The call blocks until the command finishes. While it runs, the listener above receives
        // intermediate results.
        VerifyLinkConsistencyCommand.Result result =
          verifyLinkConsistencyCommand.executeVerifyLinkConsistency(commandResponseHandler, projectNode);

        log("\n" +
            AdminLocalization.getInstance()
              .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete",
                new Object[0])
            );

        // Format result
        log(formatFinalResult(result));

      } catch (OperationVetoException e1) {
        // operation cancelled
      }

      // end operation
      getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);

      return null;
    }


    /**
     * Logs each broken link's path at VERBOSE level. The message reads "removed" when fixing and
     * "broken" otherwise. An empty list logs nothing.
     */
    private void logBrokenLinks(
      List<VerifyLinkConsistencyCommand.ResultEvent.LinkEntry> brokenLinks) {
      if (doFixLinks) {
        for (VerifyLinkConsistencyCommand.ResultEvent.LinkEntry brokenLink : brokenLinks) {
          log(MaintenanceLogLevel.VERBOSE,
            AdminLocalization.getInstance()
              .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.RemovedLink",
                new Object[]{brokenLink.getPath()}));
        }
      } else {
        for (VerifyLinkConsistencyCommand.ResultEvent.LinkEntry brokenLink : brokenLinks) {
          log(MaintenanceLogLevel.VERBOSE,
            AdminLocalization.getInstance()
              .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.BrokenLink",
                new Object[]{brokenLink.getPath()}));
        }
      }
    }


    /**
     * Builds three newline-separated lines: total processed, total inconsistent, and total broken.
     * Only the wording of the third line depends on doFixLinks. For example, with fixing on and
     * totals of 120, 3 and 5, the text has a processed line with 120, an inconsistent line with 3,
     * and a removed-broken line with 5.
     */
    private String formatFinalResult(VerifyLinkConsistencyCommand.Result result) {
      StringBuilder text = new StringBuilder(512);
      text.append(
        AdminLocalization.getInstance()
          .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.TotalProcessed",
            new Object[]{result.getTotalProcessedLinkCount()}));
      text.append("\n").append(
        AdminLocalization.getInstance()
          .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.TotalRemovedInconsistent",
            new Object[]{result.getTotalInconsistentLinkCount()}));
      if (doFixLinks) {
        text.append("\n").append(
          AdminLocalization.getInstance()
            .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.TotalRemovedBroken",
              new Object[]{result.getTotalBrokenLinkCount()}));
      } else {
        text.append("\n").append(
          AdminLocalization.getInstance()
            .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.TotalFoundBroken",
              new Object[]{result.getTotalBrokenLinkCount()}));
      }

      return text.toString();
    }


    /**
     * Both message variants receive the same three arguments, in this order: processed,
     * inconsistent and broken counts. Only the message key depends on doFixLinks.
     */
    private String formatCurrentResult(VerifyLinkConsistencyCommand.ResultEvent currentResult) {
      if (doFixLinks) {
        return AdminLocalization.getInstance()
          .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.ProcessedDoFix",
            new Object[]{currentResult.getProcessedLinkCount(),
            currentResult.getInconsistentLinkCount(),
            currentResult.getBrokenLinkCount()});
      } else {
        return AdminLocalization.getInstance()
          .formatMessage("net.lorrerel.GUI.admin.project.VerifyLinkConsistencyMenuItem.Messages.ProcessedDoNotFix",
            new Object[]{currentResult.getProcessedLinkCount(),
            currentResult.getInconsistentLinkCount(),
            currentResult.getBrokenLinkCount()});
      }
    }


    /**
     * Nothing to do after the run; all output has already been logged in doConstruct.
     */
    protected void doFinished() {
    }
  }
}
