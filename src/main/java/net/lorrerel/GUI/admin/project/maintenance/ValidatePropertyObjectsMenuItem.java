/*
 * Runs a property-object validation command against the current project and can optionally repair
 * what it finds. The menu item supplies its identity, icon, localized texts and a capability
 * check, and gives the maintenance screen a TaskController. The controller builds a single "fix"
 * check box and locks and unlocks it. When a task is created, the controller copies the box's
 * state into a new TaskWorker. The worker keeps that flag and the project node, runs the command,
 * logs progress and a summary of processed, deleted, created and updated counts, and fires
 * operation events at the start and end of the run. createTaskOptionsComponent must run before
 * createTaskWorker or the lock and unlock methods, because they use the check box it creates.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.ValidatePropertyObjectsCommand;
import net.lorrerel.JXDK.connection.CapabilityType;

public class ValidatePropertyObjectsMenuItem extends MaintenanceTaskMenuItem
{
    public ValidatePropertyObjectsMenuItem()
   {
      this(null);
   }

    public ValidatePropertyObjectsMenuItem(String menuItemName)
   {
      super(menuItemName);
   }
   
    public String getName()
   {
      // A fixed, non-localized identifier that holds the same string as the worker's OPERATION_ID.
      return "ValidatePropertyObjects";
   }

	@Override
	public Icon getLargeIcon()
	{
		return AdminResources.getIcon("admin.ICON_PROJECT_VALIDATE_PROPERTY_OBJECTS");
	}

   public String getDisplayName()
   {
      return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.MenuString");
   }

   public String getShortDescription()
   {
      return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Description");
   }

   public Component createScreen()
   {
      // No task-specific screen component is supplied, so the only options UI is the panel from
      // the controller's createTaskOptionsComponent.
      return null;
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
             AdministrationModel.getInstance().hasCapability(CapabilityType.VALIDATE_PROPERTY_OBJECTS_CAPABLE);
   }
   
   private static class TaskController extends MaintenanceTaskController 
   {
      /**
       * Set only by createTaskOptionsComponent and null until then, so createTaskWorker,
       * lockTaskSpecificControls and unlockTaskSpecificControls would throw NullPointerException
       * if called first.
       */
      private JCheckBox doFixCheckBox;
      
      private TaskController(MaintenanceScreen maintenanceScreen, ValidatePropertyObjectsMenuItem menuItem)
      {
         super(maintenanceScreen, menuItem);
      }

      protected MaintenanceTaskWorker<?> createTaskWorker()
      {
         // The selection is read once here, so the worker gets a fixed value; toggling the box
         // afterwards does not change a worker that already exists.
         boolean doCleanup = doFixCheckBox.isSelected();
         return new TaskWorker(this, doCleanup);
      }

      protected JComponent createTaskOptionsComponent()
      {
         JPanel panel = new JPanel();
         panel.setLayout(new FlowLayout(FlowLayout.LEFT));

         // create "fix" check box
         doFixCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.doFixCheckBox.Text"));
         doFixCheckBox.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.doFixCheckBox.Description"));
         // Gives the component a fixed, non-localized name, separate from its translated label.
         doFixCheckBox.setName("admin.project.maintenance.task.validatePropertyObjects.dialog.doFixCheckBox");
         panel.add(doFixCheckBox);

         return panel;
      }

      protected void lockTaskSpecificControls()
      {
         doFixCheckBox.setEnabled(false);
      }

      protected void unlockTaskSpecificControls()
      {
         doFixCheckBox.setEnabled(true);
      }
   }

   private static class TaskWorker extends MaintenanceTaskWorker<Void>
   {
      private ProjectNode projectNode;
      private boolean doFix;
      
      private TaskWorker(TaskController controller, boolean doFix)
      {
         // In the user-tree task, this argument is the verbose-output flag; this task always
         // passes false.
         super(controller, false);
         this.doFix = doFix;
         // The project node is captured when the worker is built, not when doConstruct runs.
         this.projectNode = controller.getProjectNode();
      }
      
      protected Void doConstruct() throws Exception
      {
         ValidatePropertyObjectsCommand.Result result = null;               
	      try
	      {
	         ValidatePropertyObjectsCommand validatePropertyObjectsCommand = ValidatePropertyObjectsCommand.create();
            validatePropertyObjectsCommand.setDoFix(this.doFix);
            // Records the option's label and its on/off state in the log before any processing
            // starts.
            printOptionStatus2Log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.doFixCheckBox.Text", new Object[0]), doFix);
            // The command gets its own ResponseHandler, separate from the worker's
            // getResponseHandler(), which carries the operation events.
            ResponseHandler commandResponseHandler = new ResponseHandler();  
            // Signals the start of the operation. The matching end event is fired after the try
            // block, so it goes out both after a normal finish and after an
            // OperationVetoException.
            getResponseHandler().fireOperationEvent(null, OPERATION_ID, true, 2);
	         log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing", new Object[0]));
	         result = validatePropertyObjectsCommand.execute(commandResponseHandler, projectNode);
	         log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete", new Object[0]));
	         // The result is formatted only after execute returns, so formatFinalResult always
	         // receives the returned value.
	         log(formatFinalResult(result));
	      }
	      catch(OperationVetoException ex) {/*ignore*/}
         getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);
	      return null;
      }  
      
      private String formatFinalResult(ValidatePropertyObjectsCommand.Result result)
      {
         // 512 is only an initial capacity hint; the builder grows if the text is longer.
         StringBuilder text = new StringBuilder(512);
         text.append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.TotalProcessed", new Object[]{result.getProcessed()}));
         // The fix flag only picks the message keys (Fix.* or NotFix.*); the same three counts are
         // shown either way. Example: with doFix false and counts 100, 3, 0, 1, the text is four
         // lines: the processed total, then the NotFix deleted, created and updated lines with 3,
         // 0 and 1.
         if(doFix)
         {
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.Fix.TotalDeleted", new Object[]{result.getDeleted()}));
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.Fix.TotalCreated", new Object[]{result.getCreated()}));
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.Fix.TotalUpdated", new Object[]{result.getUpdated()}));
         }
         else
         {
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.NotFix.TotalDeleted", new Object[]{result.getDeleted()}));
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.NotFix.TotalCreated", new Object[]{result.getCreated()}));
            text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidatePropertyObjectsMenuItem.Messages.NotFix.TotalUpdated", new Object[]{result.getUpdated()}));
         }
         return text.toString();
      }
    
      /**
       * Nothing more happens after the worker finishes; all output is logged inside doConstruct.
       */
      protected void doFinished()
      {
         // do nothing
      }
      
      /**
       * Tags both the start and end operation events this worker fires.
       */
      private static final String OPERATION_ID = "ValidatePropertyObjects";
   }
}
