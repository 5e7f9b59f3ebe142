/*
 * Shows and edits one project's delete settings: a checkbox for the Omf delete behavior, three
 * exclusive radio buttons for deleting locked files, and a deletion schedule panel. updateView
 * records the project and has the inner ContentPanel load the server's settings on a background
 * queue; that worker's finished callback then fills the controls. Apply takes a snapshot of the
 * controls and sends it in an AdminSwingWorker registered under one fixed key, then fires a
 * node-updated event. Revert reloads the settings from the server. The schedule is read and
 * written only when the project reports the scheduled-deletion capability.
 */
package com.dratetro.workgroup.gui.admin.delete;

import com.dratetro.workgroup.abplugins.commands.delete.DeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.GetDeleteBehaviorCommand;
import com.dratetro.workgroup.abplugins.commands.delete.LockDeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.OmfDeleteBehavior;
import com.dratetro.workgroup.abplugins.commands.delete.SetDeleteBehaviorCommand;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule;
import net.lorrerel.JXDK.commands.scheduledeletion.GetDeletionScheduleCommand;
import net.lorrerel.JXDK.commands.scheduledeletion.SetDeletionScheduleCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.job.Dispatchers;

/**
 * The configuration screen for the delete behaviors.
 * 
 * This screen will allow the Administrator to configure the delete behaviors of a project.
 */
class DeleteBehaviorAdminScreen extends AbstractProjectScreen {
   /**
    * Root view: the settings sections fill the center and the Revert/Apply row sits at the bottom.
    */
   private JPanel contentPanel = new JPanel(new BorderLayout());
   private JPanel buttonPanel = new JPanel(new GridBagLayout());
   /**
    * Last project given to updateView; it is null until then, and both buttons act on it.
    */
   private ProjectNode project;
   private JButton applyButton;
   private ContentPanel contentComponent;
   private final SizedButtonFactory sizedButtonFactory;
   /**
    * Owning task; its display name and large icon are passed to the save worker.
    */
   private DeleteBehaviorAdminTask deleteBehaviorAdminTask;

   public DeleteBehaviorAdminScreen(DeleteBehaviorAdminTask deleteBehaviorAdminTask) {
      this.deleteBehaviorAdminTask=deleteBehaviorAdminTask;
      this.sizedButtonFactory = new SizedButtonFactory();
      this.contentComponent=new ContentPanel();
      initView();
   }

   /**
    * Initializes the view.
    */
   private void initView() {
      // Apply saves whatever the controls show now, which may differ from what was last loaded.
      this.applyButton = sizedButtonFactory
            .createButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
      this.applyButton.setToolTipText(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ApplyButton.Tooltip"));
      this.applyButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            try {
               executeCommand(getProject());
            }
            catch (CommandFailedException ex) {
               // A CommandFailedException thrown while building or starting the save is reported
               // in a message dialog instead of propagating out of the listener.
               ShowMessageDialogInvoker.handleException(ex);
            }
         }
      });

      final JButton revertButton = sizedButtonFactory.createButton(AdminLocalization.getInstance()
            .getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
      revertButton.setToolTipText(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert.tooltip"));
      revertButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Revert discards edits by reloading the server state for the same project; with no
            // project yet, setProject returns without touching the controls.
            updateView(getProject());
         }
      });

      // Revert gets weightx 1 and anchor EAST, so it takes the spare width and pushes both buttons
      // to the right edge; Apply (weightx 0) follows with a 7-pixel gap and a 12-pixel right
      // margin.
      final GridBagConstraints gc = new GridBagConstraints();
      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.EAST;
      gc.gridy = 0;
      gc.weightx = 1;
      gc.insets = new Insets(12, 12, 12, 0);
      buttonPanel.add(revertButton, gc);
      gc.weightx = 0;
      gc.insets = new Insets(12, 7, 12, 12);
      buttonPanel.add(applyButton, gc);

      contentPanel.add(contentComponent,BorderLayout.CENTER);
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);

      setView(contentPanel);

   }

   /**
    * Makes the apply button the default button if the screen is added to the window
    */
   @Override
   public void addNotify() {
      super.addNotify();
      // The root pane exists only once the component is in a window, so this runs after
      // super.addNotify(); pressing Enter then triggers Apply.
      getRootPane().setDefaultButton(this.applyButton);
   }

   /**
    * Cancels all workers
    */
   @Override
   public void removeNotify() {
      // Running workers are cancelled before the component leaves the window hierarchy.
      cancelAllWorkers();
      super.removeNotify();
   }

   /**
    * Retrieves the currently selected project node
    * @return the current project
    */
   private ProjectNode getProject() {
      return this.project;
   }
   
   /**
    * Loads the settings of the given project into the view.
    * @param project The project to show.
    */
   @Override
   public void updateView(final ProjectNode project) {
      // The project is stored before the asynchronous load starts, so Apply targets it right away
      // while the controls may still show the previous values.
      this.project = project;
      contentComponent.setProject(project);
   }

   @Override
   public boolean useDefaultProject() {
      return false;
   }

   private void executeCommand(final ProjectNode project) throws CommandFailedException {
      // The command and the schedule model are built here on the calling thread, before the worker
      // starts, so the background task works on a fixed snapshot of the controls.
      final SetDeleteBehaviorCommand command = SetDeleteBehaviorCommand.create(
         this.contentComponent.getSelectedLockBehavior(), this.contentComponent.getSOmfDeleteBehavior());
      // Each apply registers under this one key; a newer apply replaces the worker held under it.
      final String key = "SetPropertyWorker";

      // A null model means no schedule is sent, and the lock and Omf behaviors are still saved.
      final DeletionSchedule model = contentComponent.schedulePanel.toModel();

      final AdminSwingWorker newSwingWorker = new AdminSwingWorker(deleteBehaviorAdminTask.getDisplayName(), this.contentPanel, deleteBehaviorAdminTask.getLargeIcon()) {
         @Override
         protected Object construct(final ResponseHandler responseHandler) throws Exception {
            command.execute(responseHandler, project);

            // The deletion schedule is only sent to servers that support it.
            if (model != null  && project.hasCapability(CapabilityType.SCHEDULED_DELETION_CAPABLE)) {
               final SetDeletionScheduleCommand cmd = SetDeletionScheduleCommand.create(model);
               cmd.executeSetDeletionSchedule(responseHandler, project);
            }
            // Listeners are told the project changed only after the set command(s) have returned.
            NodeEventModel.getInstance().fireNodeUpdatedEvent(project, 3);
            return null;
         }

         @Override
         public void finished() {
            // Success is reported only by the worker still registered under the key, so an older
            // apply overtaken by a newer one finishes silently.
            if (!DeleteBehaviorAdminScreen.this.isCurrentWorker(key, this)) {
               return;
            }
            ShowMessageDialogInvoker.handleSuccess(DeleteBehaviorAdminScreen.this, AdminLocalization.getInstance().getString(
               "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.SuccessMessage"));
         }
      };
      this.startWorker(key, newSwingWorker);
   }

   @Override
   protected void stateChanged(int state) {
   }

   /**
    * Creates a titled compound border with empty padding around it.
    * @param title the title
    * @return the border
    */
   public static Border createBorder(String title) {
      // Border layers from outside in: empty padding of 5 top, 5 left, 2 bottom and 12 right, then
      // the titled frame, then 5 pixels of padding on every side; all three sections use it.
      return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,2,12), 
         BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), 
            BorderFactory.createEmptyBorder(5,5,5,5)));
   }

   /**
    * Builds the three settings sections, turns their controls into behavior values, and loads a
    * project's stored settings into them.
    */
   private final static class ContentPanel extends JPanel {
      /**
       * Queue on which the loading workers run.
       */
      private final static ExecutorService QUEUE_ID = Dispatchers.createQueue();

      private final JPanel lockDeleteContentPane = new JPanel(new GridBagLayout());

      private final JPanel omfDeleteContentPane;

      private final ScheduleDeletionOptionsPanel schedulePanel;

      private JRadioButton radioButtonUserChoice;

      private JRadioButton radioButtonSkip;

      private JRadioButton radioButtonForce;

      private JCheckBox checkBoxAllowOmfDelete;

      public ContentPanel() {
         super(new BorderLayout());

         lockDeleteContentPane.setBorder(createBorder(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.lockedFilesDelete.borderTitle")));

         omfDeleteContentPane = new JPanel(new GridBagLayout());
         omfDeleteContentPane.setBorder(createBorder(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.omfDelete.borderTitle")));

         schedulePanel = new ScheduleDeletionOptionsPanel();
         schedulePanel.setBorder(createBorder(schedulePanel.getTitle()));


         initOmfDeleteContentPane();
         initLockDeleteContentPane();

         // With gridx 0 and the default relative gridy, each section goes on its own row and
         // stretches to full width; the last, empty panel has weighty 1 and takes the leftover
         // height so the sections stay at the top.
         JPanel contentPanel = new JPanel(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.weightx = 1;
         gbc.anchor = GridBagConstraints.NORTH;
         contentPanel.add(omfDeleteContentPane, gbc);
         contentPanel.add(lockDeleteContentPane, gbc);
         contentPanel.add(schedulePanel, gbc);
         gbc.weighty = 1;
         contentPanel.add(new JPanel(), gbc);

         JScrollPane scroller = new NXNScrollPane(contentPanel);
         scroller.setViewportBorder(null);
         scroller.setBorder(BorderFactory.createEmptyBorder());
         scroller.setOpaque(false);
         // One scroll step moves 20 pixels; with no horizontal bar, the content is laid out to the
         // viewport's width.
         scroller.getVerticalScrollBar().setUnitIncrement(20);
         scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         add(scroller);
      }


      /**
       * A selected checkbox maps to ALLOW; anything else maps to NOT_ALLOW.
       */
      OmfDeleteBehavior getSOmfDeleteBehavior() {
         return checkBoxAllowOmfDelete.isSelected() ? OmfDeleteBehavior.ALLOW : OmfDeleteBehavior.NOT_ALLOW;
      }

      /**
       * The button group starts with the user-choice button selected, so one button is selected
       * once the panel is built; the AssertionError is reached only if none is.
       */
      LockDeleteBehavior getSelectedLockBehavior() {
         if (radioButtonUserChoice.isSelected()) {
            return LockDeleteBehavior.ALLOW_USER_CHOICE;
         }
         if (radioButtonSkip.isSelected()) {
            return LockDeleteBehavior.SKIP;
         }
         if (radioButtonForce.isSelected()) {
            return LockDeleteBehavior.FORCE;
         }
         throw new AssertionError("no selection !?");
      }

      private void initOmfDeleteContentPane() {
         checkBoxAllowOmfDelete = new JCheckBox(AdminLocalization.getInstance()
            .getString("com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.CheckBox.allowOMFDelete"));

         GridBagConstraints gbc = new GridBagConstraints();

         gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
         gbc.weightx=1;
         gbc.anchor = GridBagConstraints.WEST;

         omfDeleteContentPane.add(checkBoxAllowOmfDelete, gbc);
      }


      private void initLockDeleteContentPane() {
         // The group makes the three choices mutually exclusive; user choice is the preselected
         // default until a load replaces it.
         ButtonGroup group = new ButtonGroup();

         radioButtonUserChoice = new JRadioButton(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.Option.userChoice"), true);
         radioButtonSkip = new JRadioButton(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.Option.skip"), false);
         radioButtonForce = new JRadioButton(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.Option.force"), false);
         group.add(radioButtonUserChoice);
         group.add(radioButtonSkip);
         group.add(radioButtonForce);

         GridBagConstraints gbc = new GridBagConstraints();

         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
         gbc.gridx=0;
         gbc.gridy=0;

         gbc.weightx=1;
         gbc.anchor = GridBagConstraints.WEST;
         // The explanatory text takes row 0 and the radio buttons take rows 1 to 3, each stretched
         // horizontally and aligned left.
         lockDeleteContentPane.add(new InfoTextField(AdminLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.admin.delete.DeleteBehaviorAdminScreen.ContentPanel.infoText"), true), gbc);

         gbc.anchor = GridBagConstraints.WEST;
         gbc.gridy++;
         lockDeleteContentPane.add(radioButtonUserChoice, gbc);

         gbc.gridy++;
         lockDeleteContentPane.add(radioButtonSkip, gbc);

         gbc.gridy++;
         lockDeleteContentPane.add(radioButtonForce, gbc);

      }

      /**
       * A null project is ignored and the controls keep their values; otherwise the server queries
       * run in construct on QUEUE_ID, off the event thread, and finished writes the results into
       * the controls.
       */
      public void setProject(final ProjectNode project) {
         if (project == null) {
            return;
         }

         new AvidSwingWorker<Result>(QUEUE_ID) {
            @Override
            public Result construct() throws Exception {
               final GetDeleteBehaviorCommand cmd = GetDeleteBehaviorCommand.create();
               final DeleteBehavior behavior = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);

               DeletionSchedule current_ds = null;
               DeletionSchedule saved_ds = null;
               // These defaults (no schedules, not by-day capable) are what reach the schedule
               // panel when the project lacks the scheduled-deletion capability.
               boolean isByDayCapable = false;
               if (project.hasCapability(CapabilityType.SCHEDULED_DELETION_CAPABLE)) {
                  final GetDeletionScheduleCommand scheduleCmd = GetDeletionScheduleCommand.create();
                  final GetDeletionScheduleCommand.Result schedules = scheduleCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);

                  current_ds = schedules.getCurrentSchedule();
                  saved_ds = schedules.getSavedSchedule();
                  isByDayCapable = schedules.isByDayCapable();
               }
               return new Result(behavior, current_ds, saved_ds, isByDayCapable);
            }

            @Override
            public void finished() {
               final Result result = get();
               final DeleteBehavior behavior = result.getDeleteBehavior();


               LockDeleteBehavior lockDeleteBehavior = behavior.getLockDeleteBehavior();
               // Behaviors are compared by ID; the button whose ID matches the loaded lock
               // behavior is the one set to selected.
               radioButtonUserChoice.setSelected(lockDeleteBehavior.getID() == LockDeleteBehavior.ALLOW_USER_CHOICE.getID());
               radioButtonSkip.setSelected(lockDeleteBehavior.getID() == LockDeleteBehavior.SKIP.getID());
               radioButtonForce.setSelected(lockDeleteBehavior.getID() == LockDeleteBehavior.FORCE.getID());


               OmfDeleteBehavior omfDeleteBehavior = behavior.getOmfDeleteBehavior();
               // The checkbox is ticked only when the loaded Omf behavior has the ALLOW ID.
               checkBoxAllowOmfDelete.setSelected(omfDeleteBehavior.getID() == OmfDeleteBehavior.ALLOW.getID());

               schedulePanel.setByDayCapable(result.isByDayCapable());
               // The panel receives both the current and the saved schedule; either may be null
               // when the capability is missing.
               schedulePanel.fromModel(result.getCurrentDeletionSchedule(), result.getSavedDeletionSchedule());
            }
         }.start();
      }

   }



   /**
    * Contains the result of the update view worker task.
    */
   static class Result {
      /**
       * Carries the load worker's output from construct to finished unchanged; the schedules are
       * null and byDayCapable is false when the project lacks scheduled-deletion support.
       */
      private final DeleteBehavior deleteBehavior;
      private final DeletionSchedule currentDeletionSchedule;
      private final DeletionSchedule savedDeletionSchedule;
      private final boolean byDayCapable;


      Result(DeleteBehavior deleteBehavior, DeletionSchedule currentDeletionSchedule, DeletionSchedule saved, boolean byDayCapable) {
         this.deleteBehavior = deleteBehavior;
         this.currentDeletionSchedule = currentDeletionSchedule;
         this.savedDeletionSchedule = saved;
         this.byDayCapable = byDayCapable;
      }

      public boolean isByDayCapable() {
         return this.byDayCapable;
      }

      public DeleteBehavior getDeleteBehavior() {
         return deleteBehavior;
      }

      public DeletionSchedule getCurrentDeletionSchedule() {
         return this.currentDeletionSchedule;
      }

      public DeletionSchedule getSavedDeletionSchedule() {
         return this.savedDeletionSchedule;
      }     
   }
}
