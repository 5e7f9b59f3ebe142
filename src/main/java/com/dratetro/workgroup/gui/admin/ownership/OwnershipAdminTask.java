/*
 * Offers an admin menu entry, valid only when the server reports the ownership created-by
 * capability, whose screen lets an administrator choose whether a new item's owner is its creator
 * or the owner of its parent. When the host calls updateView with a project, the screen stores it
 * and the content panel reads the current behavior on a background queue, then sets the two radio
 * buttons when the read completes. Apply sends the selected behavior in a worker, fires a
 * node-updated event and shows a success message. Revert reloads the stored behavior from the
 * server through updateView.
 */
package com.dratetro.workgroup.gui.admin.ownership;

import com.dratetro.workgroup.abplugins.commands.ownership.GetOwnershipBehaviorCommand;
import com.dratetro.workgroup.abplugins.commands.ownership.OwnershipBehavior;
import com.dratetro.workgroup.abplugins.commands.ownership.SetOwnershipBehaviorCommand;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.job.Dispatchers;

/**
 * Admin task for setting the ownership behavior.
 */
public class OwnershipAdminTask implements AdminMenuItem, VetoableAdminTask {

   /**
    * {@inheritDoc}
    */
   @Override
   public Icon getLargeIcon() {
      return AdminResources.getIcon("admin.ICON_PROJECT");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isValid() {
      // A failed capability query is shown to the user, and the task is then reported as not valid
      // instead of propagating the exception.
      try {
         return AvAdminUtil.serverHasCapability(CapabilityType.OWNERSHIP_CREATED_BY_MODE_CAPABLE);
      }
      catch (final CommandFailedException cfe) {
         ShowMessageDialogInvoker.handleException(cfe);
         return false;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getDisplayName() {
      return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask.Title");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getShortDescription() {
      // Reuses the title key, so the short description and the display name are the same text.
      return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask.Title");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Component createScreen() {
      return new OwnershipAdminScreen();
   }

   /**
    * Screen for administering the ownership behavior.
    */
   private class OwnershipAdminScreen extends AbstractProjectScreen {

      /**
       * Holds the content component in its center and the button row at its south; it becomes the
       * screen's view and is also handed to the apply worker.
       */
      private JPanel contentPanel = new JPanel(new BorderLayout());
      private JPanel buttonPanel = new JPanel(new GridBagLayout());
      /**
       * Set only through updateView and read by both button handlers at click time.
       */
      private ProjectNode project;

      private JButton applyButton;
      private ContentPanel contentComponent;

      private final SizedButtonFactory sizedButtonFactory = new SizedButtonFactory();

      /**
       * Creates a new instance of this class.
       */
      public OwnershipAdminScreen() {
         contentComponent = new ContentPanel();
         initView();
      }

      /**
       * Initializes the view before embedding in the content panel.
       */
      private void initView() {
         applyButton = sizedButtonFactory.createButton(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply"));
         applyButton.setToolTipText(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply.tooltip"));
    		// Apply reads the project when clicked, not when the listener is built, so it acts on
    		// the latest project passed to updateView.
    		applyButton.addActionListener(new ActionListener() {
    			@Override
				public void actionPerformed(ActionEvent e) {        
    			   executeCommand(getProject());
    			}
    		});

         final JButton revertButton = sizedButtonFactory.createButton(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert"));
    		revertButton.setToolTipText(
    		      AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert.tooltip"));
    		revertButton.addActionListener(new ActionListener() {
    			@Override
				public void actionPerformed(ActionEvent e) {
    				// Revert discards unsaved radio choices by reloading the stored behavior; with
    				// a null project, setProject returns at once and the buttons stay as they are.
    				updateView(getProject());
    			}       			
    		});

    		// Both buttons share one row: revert takes all extra width (weightx 1) while anchored
    		// east, which pushes both to the right edge, leaving a 7-pixel gap between them (0 +
    		// 7) and 12-pixel margins outside.
    		GridBagConstraints gc = new GridBagConstraints();
    		gc.fill = GridBagConstraints.NONE;
    		gc.anchor = GridBagConstraints.EAST;
    		gc.gridy = 0;
    		gc.weightx = 1;
    		gc.insets = new Insets(12, 12, 12, 0);
    		buttonPanel.add(revertButton, gc);
    		gc.weightx = 0;
    		gc.insets = new Insets(12, 7, 12, 12);
    		buttonPanel.add(applyButton, gc);

         contentPanel.add(contentComponent, BorderLayout.CENTER);
         contentPanel.add(buttonPanel, BorderLayout.SOUTH);
         setView(contentPanel);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void addNotify() {
         // The root pane is only reachable once the screen is in a window hierarchy, so the
         // default button is set after super.addNotify; Enter then triggers Apply.
         super.addNotify();
         getRootPane().setDefaultButton(applyButton);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void removeNotify() {
         // Cancels the workers begun through startWorker before the component leaves the
         // hierarchy.
         cancelAllWorkers();
         super.removeNotify();
      }

      /**
       * Returns the project.
       *
       * @return Returns the project.
       */
      private ProjectNode getProject() {
         return project;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void updateView(final ProjectNode project) {
         this.project = project;
         contentComponent.setProject(project);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean useDefaultProject() {
         return false;
      }

      /**
       * Executes a command to change the ownership behavior.
       * 
       * @param project The project.
       */
      private void executeCommand(final ProjectNode project) {
         // The behavior is fixed on the calling thread at click time: the creator option maps to
         // OwnerIsCreator, anything else to OwnerIsParentOwner, and the worker later sends this
         // prebuilt command.
         final SetOwnershipBehaviorCommand command = SetOwnershipBehaviorCommand.create(
               contentComponent.radioButtonLikeOwner.isSelected() ? OwnershipBehavior.OwnerIsCreator : OwnershipBehavior.OwnerIsParentOwner);

         // Every apply run registers under this one key, which lets finished tell whether a newer
         // run has replaced this one.
         final String key = "SetPropertyWorker";
         startWorker(key, new AdminSwingWorker(OwnershipAdminTask.this.getDisplayName(), contentPanel, OwnershipAdminTask.this.getLargeIcon()) {

            @Override
            protected Object construct(final ResponseHandler responseHandler) throws Exception {
               command.execute(responseHandler, project);
               // The update event for the project is fired only after execute returns without
               // throwing.
               NodeEventModel.getInstance().fireNodeUpdatedEvent(project, 3);
               return null;
            }

            @Override
            public void finished() {
               // A run replaced by a later apply under the same key shows no success message.
               if (!isCurrentWorker(key, this))
                  return;
               ShowMessageDialogInvoker.handleSuccess(OwnershipAdminScreen.this, 
                     AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask.SuccessMessage"));
            }
         });
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void stateChanged(int state) {
         // do nothing
      }
   }

   /**
    * Content panel for this task's screen.
    */
   private static final class ContentPanel extends JPanel {

      /**
       * Static, so every ContentPanel instance submits its behavior reads to the same queue.
       */
      private final static ExecutorService QUEUE_ID = Dispatchers.createQueue();

      private final JPanel contentPane = new JPanel(new GridBagLayout());

      private JRadioButton radioButtonLikeOwner;
      private JRadioButton radioButtonLikeParent;

      /**
       * Creates a new instance of this class.
       */
      public ContentPanel() {
         super(new BorderLayout());

         initContentPane();
         add(contentPane);
      }

      /**
       * Builds the headline and the two ownership options.
       */
      private void initContentPane() {
         final ButtonGroup group = new ButtonGroup();

         // The creator option starts selected and stays so until a project's stored behavior has
         // been read.
         radioButtonLikeOwner = new JRadioButton(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask$ContentPanel.Option.likeCreator"), true);
         radioButtonLikeParent = new JRadioButton(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask$ContentPanel.Option.likeParent"), false);
         group.add(radioButtonLikeOwner);
         group.add(radioButtonLikeParent);

         final GridBagConstraints gc = new GridBagConstraints();
         gc.fill = GridBagConstraints.BOTH;
         // Each row fills its cell; the headline sits in row 0 and the two options in rows 1 and 2
         // of column 0.
         gc.insets = OwnershipAdminScreen.STANDARD_COMPONENT_INSET;
         gc.gridx = 0;
         gc.gridy = 0;
         contentPane.add(new InfoTextField(
               AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ownership.OwnershipAdminTask$ContentPanel.headline"), true), gc);
         gc.gridy++;
         contentPane.add(radioButtonLikeOwner, gc);
         gc.gridy++;
         contentPane.add(radioButtonLikeParent, gc);
      }

      /**
       * Sets the project.
       * 
       * @param project The project.
       */
      public void setProject(final ProjectNode project) {
         // Without a project there is nothing to read, so the current selection is kept.
         if (project == null) {
            return;
         }
         new AvidSwingWorker<Boolean>(QUEUE_ID) {
            @Override
            public Boolean construct() throws Exception {
               final GetOwnershipBehaviorCommand cmd = GetOwnershipBehaviorCommand.create();
               final OwnershipBehavior behavior = cmd.execute(new ResponseHandler(), project);
               // Compares the getValue results with ==; true means the project uses creator
               // ownership.
               return behavior.getValue() == OwnershipBehavior.OwnerIsCreator.getValue();
            }

            @Override
            public void finished() {
               // Both buttons are set from the one result, so a false result selects the parent
               // option and clears the creator option.
               radioButtonLikeOwner.setSelected(get());
               radioButtonLikeParent.setSelected(!get());
            }
         }.start();
      }
   }
}
