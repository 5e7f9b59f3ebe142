/*
 * Validates the project's user tree and can remove broken users. The menu item supplies its
 * identity, icon, localized texts and a capability check, and gives the maintenance screen a
 * TaskController. The controller builds a "remove users" box and a "verbose output" box, which
 * starts selected, and copies both states into a new TaskWorker. Before running the command, the
 * worker registers a result listener. For each intermediate batch, the listener logs broken user
 * names at verbose level and running counts, then fires a progress event; on cancel, it logs a
 * summary. Start and end operation events bracket the run, and the final totals are logged when
 * the command returns.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.ValidateUserTreeCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.StringUtilities;

public class ValidateUserTreeMenuItem extends MaintenanceTaskMenuItem
{
   public ValidateUserTreeMenuItem()
   {
      this(null);
   }

   public ValidateUserTreeMenuItem(String menuItemName)
   {
      super(menuItemName);
   }
   
   public String getName()
   {
      // A fixed, non-localized identifier that holds the same string as the worker's OPERATION_ID.
      return "ValidateUserTree";
   }

	@Override
	public Icon getLargeIcon()
	{
		return AdminResources.getIcon("admin.ICON_PROJECT_VALIDATE_USER_TREE");
	}

   public String getDisplayName()
   {
      return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.MenuString");
   }

   public String getShortDescription()
   {
      return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Description");
   }

   public MaintenanceTaskController createController(MaintenanceScreen maintenanceScreen)
   {
      return new TaskController(maintenanceScreen, this);
   }
   
   public boolean isValid()
   {
      // Both capabilities are required. The && short-circuits, so the second query is skipped when
      // exclusive access is not available.
      return AdministrationModel.getInstance().hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)
             &&
             AdministrationModel.getInstance().hasCapability(CapabilityType.USER_TREE_VALIDATION_CAPABLE);
   }
   
   private static class TaskController extends MaintenanceTaskController
   {
      /**
       * Both boxes are null until createTaskOptionsComponent runs, so the controller's other
       * methods depend on it being called first.
       */
      private JCheckBox doRemoveUsersCheckBox;
      private JCheckBox verboseOutputCheckBox;
     
      private TaskController(MaintenanceScreen maintenanceScreen, ValidateUserTreeMenuItem menuItem)
      {
         super(maintenanceScreen, menuItem);
      }

      protected MaintenanceTaskWorker<?> createTaskWorker()
      {
         boolean doRemoveUsers = doRemoveUsersCheckBox.isSelected();
         boolean verboseOutput = verboseOutputCheckBox.isSelected();
         // Both selections are read once here; later changes to the boxes do not reach a worker
         // that already exists.
         return new TaskWorker(this, doRemoveUsers, verboseOutput);
      }

      protected JComponent createTaskOptionsComponent()
      {
         // create outer panel to hold all task-specific components
         JPanel panel = new JPanel();
         panel.setLayout(new VerticalFlowLayout(4));

         // create "remove users" check box
         doRemoveUsersCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.doRemoveUsersCheckBox.Text"));
         doRemoveUsersCheckBox.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.doRemoveUsersCheckBox.Description")));
         // The component names use the RepairBrokenUsers prefix, not the "ValidateUserTree"
         // identifier returned by getName.
         doRemoveUsersCheckBox.setName("admin.project.maintenance.task.RepairBrokenUsers.dialog.removeUsersCheckBox");
         panel.add(doRemoveUsersCheckBox);

         // create "verbose output" check box
         verboseOutputCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Text"));
         verboseOutputCheckBox.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Description"));
         verboseOutputCheckBox.setName("admin.project.maintenance.task.RepairBrokenUsers.dialog.verboseOutputCheckBox");
         panel.add(verboseOutputCheckBox);
         // Verbose output starts selected; its state matters only when createTaskWorker reads it.
         verboseOutputCheckBox.setSelected(true);

         return panel;
      }

      protected void lockTaskSpecificControls()
      {
         doRemoveUsersCheckBox.setEnabled(false);
         verboseOutputCheckBox.setEnabled(false);
      }

      protected void unlockTaskSpecificControls()
      {
         doRemoveUsersCheckBox.setEnabled(true);
         verboseOutputCheckBox.setEnabled(true);
      }
   }

private static class TaskWorker extends MaintenanceTaskWorker<Void>
{
   private ProjectNode projectNode;
   private boolean doRemoveUsers;
   
   private TaskWorker(TaskController controller, boolean doRemoveUsers, boolean verboseOutput)
   {
      // The verbose flag is handed to the superclass and not kept here; this class only marks its
      // broken-user lines with MaintenanceLogLevel.VERBOSE.
      super(controller, verboseOutput);
      this.doRemoveUsers = doRemoveUsers;
      this.projectNode = controller.getProjectNode();
   }
   
   protected Void doConstruct() throws Exception
   {
       try
       {
       	ValidateUserTreeCommand repairBrokenUsersCommand = ValidateUserTreeCommand.create();
       	repairBrokenUsersCommand.setDoRemove(this.doRemoveUsers);
       	printOptionStatus2Log(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.doRemoveUsersCheckBox.Text"), doRemoveUsers);
	       // The listener is attached before executeValidateUserTree is called, so its callbacks
	       // are in place for the whole run.
	       repairBrokenUsersCommand.setResultListener(new ValidateUserTreeCommand.ResultListener()
	       {
	          public void handleIntermediateResult(ValidateUserTreeCommand.ResultEvent event) throws OperationVetoException
	          {
	             // Events that report zero processed users log nothing, but they still fire the
	             // progress event below. Example: an event with a processed count of 0 produces
	             // only a progress event.
	             if(event.getProcessedUserCount() > 0)
	             {
	                logBrokenUsers(event.getBrokenUsers());
	                log(formatCurrentResult(event));
	             }
	             getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
	          }

	          // formatFinalResult dereferences lastResult, so the summary here depends on the
	          // command passing a non-null result.
	          public void handleOperationCanceled(ValidateUserTreeCommand.Result lastResult) throws OperationVetoException
	          {
	             log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled", new Object[0]));
	             log(formatFinalResult(lastResult));
	          }
	       });
	       ValidateUserTreeCommand.Result result = null;
	       ResponseHandler commandResponseHandler = new ResponseHandler();  
          // The start event uses a different fireOperationEvent overload from the end event fired
          // after the try block.
          getResponseHandler().fireOperationEvent(null, OPERATION_ID, 1, null, 1);
	       log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing", new Object[0]));
	       result = repairBrokenUsersCommand.executeValidateUserTree(commandResponseHandler, projectNode);
	       log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete", new Object[0]));
	       // The same summary format is used for normal completion and in handleOperationCanceled.
	       log(formatFinalResult(result));
       }
       catch(OperationVetoException ex) {/*ignore*/}
       // Runs after both normal completion and a caught OperationVetoException, so the end event
       // follows the start event in both cases.
       getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);
       return null;
   }
   
   private void logBrokenUsers(List<ValidateUserTreeCommand.ResultEvent.UserEntry> brokenUsers)
   {
       for (ValidateUserTreeCommand.ResultEvent.UserEntry entry : brokenUsers)
       {
           // Each broken user produces one VERBOSE line; an empty list logs nothing.
           log(MaintenanceLogLevel.VERBOSE, AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.BrokenUser", new Object[]{entry.getUserName()}));
       }
   }  
   
   private String formatFinalResult(ValidateUserTreeCommand.Result result)
   {
      StringBuilder text = new StringBuilder(512);
      // Example: with removal on and totals of 50 processed, 4 broken and 3 removed, the text is
      // the processed line, then TotalFixedBroken filled with 4 and 3. With removal off, the
      // second line is TotalFoundBroken filled with 4 alone.
      text.append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.TotalProcessed", new Object[]{Integer.valueOf(result.getTotalProcessedUserCount())}));
      if(doRemoveUsers)
      {
         text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.TotalFixedBroken", new Object[]{Integer.valueOf(result.getTotalBrokenUserCount()), Integer.valueOf(result.getTotalRemovedUserCount())}));
      }
      else
      {
         text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.TotalFoundBroken", new Object[]{result.getTotalBrokenUserCount()}));
      }
      return text.toString();
   }
   
   private String formatCurrentResult(ValidateUserTreeCommand.ResultEvent current)
   {
      // Both keys take the same two values from the event, processed count then broken count; only
      // the wording differs with the remove option.
      if(doRemoveUsers)
      {
         return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.ProcessedDoRemove", new Object[]{current.getProcessedUserCount(), current.getBrokenUserCount()});
      }
      else
      {
         return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.ProcessedDoNotRemove", new Object[]{current.getProcessedUserCount(), current.getBrokenUserCount()});
      }
   }
 
   /**
    * Nothing more happens after the worker finishes; all output is logged in doConstruct and the
    * listener callbacks.
    */
   protected void doFinished()
   {
      // do nothing
   }
   
   /**
    * Tags the start, progress and end operation events this worker fires.
    */
   private static final String OPERATION_ID = "ValidateUserTree";
}
}
